/*
 * Holds one process-wide on-demand asset configuration, reshaped from its stored form, and serves
 * ordered lookups over it. reloadFromDb loads the stored config and builds a new instance. The
 * constructor runs parse, which splits each emoticon pack into an Emoticons branch or an Emoji
 * branch according to the pack's provider. Query methods walk asset type, then super category,
 * then pack maps; they log and return null for unknown types or categories. Result order follows
 * the iteration order of those maps.
 */
package com.teltevik.data;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.service.configuration.onDemand.AssetDefinition;
import com.teltevik.service.configuration.onDemand.OnDemandConfiguration;
import com.teltevik.service.configuration.onDemand.OnDemandRepository;
import com.teltevik.service.configuration.onDemand.Pack;
import com.teltevik.service.configuration.onDemand.SuperCategory;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class InMemoryOnDemandConfiguration
{
	/******************************************************** Constants ********************************************************/
	
	//log
	private final static String TAG = "TeltevikInMemoryOnDemandConfiguration";
	
	/******************************************************** Members ********************************************************/
	
	private static InMemoryOnDemandConfiguration instance;
	private OnDemandConfiguration config;
	
	/******************************************************** Public methods ********************************************************/

	public static void reloadFromDb(TeltevikAction<Boolean> finished)
	{
		try
		{
			Log.i(TAG, "Starting reload on-demand config from storage");
			long time = System.currentTimeMillis();
			
			// A null result is allowed; the constructor swaps in a blank configuration.
			OnDemandConfiguration config = OnDemandRepository.getInstance().getById("temp");
			instance = new InMemoryOnDemandConfiguration(config);
			
			AnalyticsReporter.ReportTiming(Verbosity.Info, time, "Performance", "Reload on-demand config from db", "0", TAG, "");
			
			// A stored config with no usable Emoticons entry parses to an empty tree and reports
			// false.
			finished.call(!InMemoryOnDemandConfiguration.isEmpty());
		}
		catch(Throwable e)
		{
			Log.e(true, TAG, "Error reloading from DB", e);
			finished.call(false);
		}
	}
	
	public InMemoryOnDemandConfiguration(OnDemandConfiguration config)
	{
		if (config == null)
		{
			Log.w(true, TAG, "Creating temporary empty OnDemandConfiguration");
			config = new OnDemandConfiguration();
		}
		
		// Only the reshaped result of parse is kept, not the repository's object.
		this.config = parse(config);
	}

	public static boolean isEmpty()
	{
		// Also true when parse kept no asset types, for example when every emoticon category was
		// empty or held only recent.
		return instance == null || instance.config == null || instance.config.isEmpty();
	}
	
	public static InMemoryOnDemandConfiguration getInstance() 
	{
		return instance;
	}
	
	public AssetType[] getAssetTypesInOrder()
	{
		// Keys are the names written by parse, which are Emoticons in its stored spelling and
		// possibly Emoji; names AssetType cannot resolve are logged and skipped, so the array can
		// be shorter than the key set.
		Set<String> types = config.keySet();
		List<AssetType> result = new ArrayList<AssetType>();
		
		for (String type : types)
		{
			try
			{
				result.add(AssetType.getAssetType(type));
			}
			catch(Throwable e){Log.e(true, TAG, "Could not get asset type: " + type);}
		}
		
		AssetType[] types2 = new AssetType[result.size()];
		result.toArray(types2);
		
		return types2;
	}

	public String getSuperCategoryTabIconName(AssetType assetType, String superCategory) 
	{
		String iconName = null;
		
		// Returns null after logging when either the asset type or the super category is absent
		// from the tree.
		AssetDefinition typeDef = config.getMappingForAssetType(assetType);
		if (typeDef == null)
		{
			Log.e(true, TAG, "Unsupported asset type: " + assetType);
		}
		else
		{
			SuperCategory superCat = typeDef.getMappingForSuperCategory(superCategory);
			if (superCat == null)
			{
				Log.e(true, TAG, "Unsupported category in asset type. Category: " + superCategory + ". Asset type: " + assetType);
			}
			else
			{
				iconName = superCat.icon_name;
			}
		}
		
		return iconName;
	}

	public String[] getIconCategoriesInOrderByAssetType(AssetType assetType) 
	{
		String[] icons = null;
		
		AssetDefinition typeDef = config.getMappingForAssetType(assetType);
		if (typeDef == null)
		{
			Log.e(true, TAG, "Unsupported asset type: " + assetType);
		}
		else
		{
			// Includes a recent category with no packs wherever parse kept one.
			Set<String> superCategories = typeDef.keySet();
			
			icons = new String[superCategories.size()];
			superCategories.toArray(icons);
		}
		
		return icons;
	}

	public ArrayList<String> getFamiliesInOrderForSuperCategory(AssetType assetType, String superCategory) 
	{
		ArrayList<String> result = null;
		
		AssetDefinition typeDef = config.getMappingForAssetType(assetType);
		if (typeDef == null)
		{
			Log.e(true, TAG, "Unsupported asset type: " + assetType);
		}
		else
		{
			SuperCategory def = typeDef.getMappingForSuperCategory(superCategory);
			if (def == null)
			{
				Log.e(true, TAG, "Unsupported super category " + superCategory + " in asset type: " + assetType);
			}
			else
			{
				// Repairs a missing pack map in place on the shared configuration, so later calls
				// see the same empty map.
				if (def.packs == null)
					def.packs = new LinkedHashMap<String, Pack>();
				
				Set<String> packKeys = def.packs.keySet();
				result = new ArrayList<String>(packKeys.size());
				result.addAll(packKeys);
			}
		}
		
		return result;
	}

	public HashMap<String, List<TeltevikAssetInfoBase>> getFamiliesToIconsByAssetTypeAndCategory(AssetType assetType, String superCategory) 
	{
		HashMap<String, List<TeltevikAssetInfoBase>> map = null; 
		
		AssetDefinition typeDef = config.getMappingForAssetType(assetType);
		if (typeDef == null)
		{
			Log.e(true, TAG, "Unsupported asset type: " + assetType);
		}
		else
		{
			SuperCategory def = typeDef.getMappingForSuperCategory(superCategory);
			if (def == null)
			{
				Log.e(true, TAG, "Unsupported super category " + superCategory + " in asset type: " + assetType);
			}
			else
			{
				if (def.packs == null)
					def.packs = new LinkedHashMap<String, Pack>();
				
				// A HashMap does not keep pack order; getFamiliesInOrderForSuperCategory supplies
				// that order separately.
				map = new HashMap<String, List<TeltevikAssetInfoBase>>();
				for (Entry<String, Pack> packToAssets : def.packs.entrySet())
				{
					String packName = packToAssets.getKey();
					Pack pack = packToAssets.getValue();
					List<TeltevikAssetInfoBase> assets = new ArrayList<TeltevikAssetInfoBase>();
					
					// Ids the factory cannot build are logged and left out, so a pack can map to
					// an empty list.
					for (String id : pack.assets)
					{
						AssetProvider provider = AssetProvider.getAssetProvider(pack.provider);				
						TeltevikAssetInfoBase assetInfo = TeltevikAssetInfoFactory.createAssetInfo(assetType, provider, id, packName);
						
						if (assetInfo != null)
						{
							assets.add(assetInfo);
						}
						else
						{
							Log.e(true, TAG, "Null asset. Type: " + assetType + ". Provider: " + provider + ". Id: " + id);
						}
					}
				
					map.put(packName, assets);
				}
			}
		}
		
		return map;
	}
	
	/******************************************************** Private/Helper methods ********************************************************/
	private OnDemandConfiguration parse(OnDemandConfiguration packConfig)
	{
		if (packConfig == null)
			return null;
		
		OnDemandConfiguration onDemandConfiguration = new OnDemandConfiguration();
		
		// Iterate asset types
		for (Entry<String, AssetDefinition> assetTypeToSuperCategories : packConfig.entrySet())
		{
			String assetTypeName = assetTypeToSuperCategories.getKey();
			AssetDefinition superCatDef = assetTypeToSuperCategories.getValue();
			
			// Only the Emoticons entry, matched ignoring case, is carried over and every other
			// stored asset type is dropped; Emoji content is rebuilt from emoticon packs below.
			if (!AssetType.Emoticons.name().equalsIgnoreCase(assetTypeName))
			{
				continue;
			}
			
			// The branch is registered before it is filled, so the removals below act on the
			// registered map.
			AssetDefinition onDemandEmoticons = new AssetDefinition();
			onDemandConfiguration.put(assetTypeName, onDemandEmoticons);
			// Set only if recent or an emoji-providing pack is seen; the pruning check after the
			// loop relies on null meaning no Emoji branch was made.
			AssetDefinition onDemandEmoji = null;
			
			// Iterate super categories
			for (Entry<String, SuperCategory> catToPacks : superCatDef.entrySet())
			{
				String superCategoryName = catToPacks.getKey();
				SuperCategory superCategory = catToPacks.getValue();
				
				// A recent category is mirrored into the Emoji branch with the same icon and order
				// and no packs, so both asset types get a recent entry.
				if (superCategoryName.equalsIgnoreCase("recent"))
				{
					onDemandEmoji = onDemandConfiguration.getMappingForAssetType(AssetType.Emoji);
					
					if (onDemandEmoji == null)
					{
						onDemandEmoji = new AssetDefinition();
						onDemandConfiguration.put(AssetType.Emoji.name(), onDemandEmoji);
					}
					
					SuperCategory newRecent = new SuperCategory();
					newRecent.icon_name = superCategory.icon_name;
					newRecent.order = superCategory.order;
					newRecent.packs = new LinkedHashMap<String, Pack>();
					onDemandEmoji.put(superCategoryName, newRecent);
				}
				
				// Each category is copied with its icon and order but a fresh pack map, so packs
				// can be sorted into the two branches.
				SuperCategory newCategory = new SuperCategory();
				newCategory.icon_name = superCategory.icon_name;
				newCategory.order = superCategory.order;
				newCategory.packs = new LinkedHashMap<String, Pack>();
				
				onDemandEmoticons.put(superCategoryName, newCategory);
				
				// Iterate Packs (Families)
				for (Entry<String, Pack> packToObjects : superCategory.packs.entrySet())
				{
					String packName = packToObjects.getKey();
					Pack objectPack = packToObjects.getValue();
					
					// Packs whose provider supplies emojis move to the Emoji branch under the same
					// super category name. That category is created on first use with the source
					// category's icon and order; all other packs stay in the Emoticons category.
					if(AssetProvider.getAssetProvider(objectPack.provider).providesEmojis())
					{
						onDemandEmoji = onDemandConfiguration.getMappingForAssetType(AssetType.Emoji);
						
						if( onDemandEmoji == null )
						{
							onDemandEmoji = new AssetDefinition();
							onDemandConfiguration.put(AssetType.Emoji.name(), onDemandEmoji);
						}
						
						SuperCategory emojiCategory = onDemandEmoji.get(superCategoryName);
						
						if( emojiCategory == null )
						{
							emojiCategory = new SuperCategory();
							emojiCategory.icon_name = superCategory.icon_name;
							emojiCategory.order = superCategory.order;
							emojiCategory.packs = new LinkedHashMap<String, Pack>();
							
							onDemandEmoji.put(superCategoryName, emojiCategory);
						}
						
						// The Pack objects themselves are shared with the stored config, not
						// copied.
						emojiCategory.packs.put(packName, objectPack);
					}
					else
					{
						newCategory.packs.put(packName, objectPack);
					}
				}
				
				// A category whose only packs are emoji packs ends with no emoticon packs and is
				// removed, while recent stays even with none.
				if (newCategory.packs.size() == 0 && !superCategoryName.equalsIgnoreCase("recent"))
				{
					onDemandEmoticons.remove(superCategoryName);
				}
			}
			
			// The Emoticons branch is dropped when nothing or only recent is left; for categories
			// recent and faces, where faces held only emoji packs, only recent remains and the
			// branch goes.
			if( onDemandEmoticons.size() == 0 || (onDemandEmoticons.size() == 1 && onDemandEmoticons.getMappingForSuperCategory("recent") != null) )
			{
				onDemandConfiguration.removeMappingForAssetType(AssetType.Emoticons);
			}
			
			// The same pruning rule applies to the Emoji branch.
			if((onDemandEmoji != null) && (onDemandEmoji.size() == 0 || (onDemandEmoji.size() == 1 && onDemandEmoji.getMappingForSuperCategory("recent") != null)))
			{
				onDemandConfiguration.removeMappingForAssetType(AssetType.Emoji);
			}
		}
		
		return onDemandConfiguration;
	}
}
