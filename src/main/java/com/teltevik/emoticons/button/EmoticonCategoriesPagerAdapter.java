/*
 * Pages through the categories of one asset type. Each page inflates a nested horizontal pager of
 * icon families, backed by an EmoticonFamiliesPagerAdapter, plus a circle indicator. Category
 * names come from InMemoryOnDemandConfiguration. Tab icons are resolved once in the constructor
 * into a static array that every instance shares. The category named Recent is built from the
 * caller's icons followed by the stored recent ids, capped at one page, while every other category
 * takes its families from the configuration. Each family page the user selects is saved in the
 * shared LastPagesLocation, and it is restored when the same asset type and category are
 * instantiated again.
 */
package com.teltevik.emoticons.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikAssetInfoFactory;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.teltevik.data.AssetId;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.InMemoryOnDemandConfiguration;
import com.teltevik.viewpagerindicator.CirclePageIndicator;
import com.teltevik.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class EmoticonCategoriesPagerAdapter extends EmoticonsOnDemandPagerAdapterBase implements IconPagerAdapter{

	String TAG = "TeltevikEmoticonCategoriesPagerAdapter";
	private AssetType mAssetType;
	private String[] mSuperCategoriesInOrder;
	/**
	 * This array is static, so each constructor that finds categories overwrites it, and
	 * getIconDrawable on any instance returns the icons of the most recently constructed adapter.
	 */
	private static Drawable[] ICONS_FOR_TABS = null;
	private LinkedHashSet<TeltevikAssetInfoBase> mIconsForGenious = null;
	private TeltevikLockedIconHelper mLockedIconHelper;
	TeltevikEmoticonsButtonMaker.LastPagesLocation mLastPagesLocation;

	/**
	 * Always compared case-insensitively.
	 */
	static final String RECENT = "Recent";

	public EmoticonCategoriesPagerAdapter(
			TeltevikLockedIconHelper iconHelper,
			TeltevikEmoticonsButtonMaker.LastPagesLocation lastPagesLocation,
			AssetType assetType, int assetInvokersIndex, Context context,
			LinkedHashSet<TeltevikAssetInfoBase> iconsForGenius,
			EmoticonsOnDemandPagerAdapterBase assetPagerAdapter) {
		super("TeltevikEmoticonCategoriesPagerAdapter-" + assetType, AdapterType.Category, assetInvokersIndex, 0, 0, assetPagerAdapter, assetInvokersIndex);
		try {
			TAG += "-" + assetType;
			mAssetType = assetType;
			mLockedIconHelper = iconHelper;
			mLastPagesLocation = lastPagesLocation;
			mIconsForGenious = iconsForGenius == null ? new LinkedHashSet<TeltevikAssetInfoBase>() : iconsForGenius;
			mSuperCategoriesInOrder = InMemoryOnDemandConfiguration.getInstance().getIconCategoriesInOrderByAssetType(mAssetType);
			// With no categories the failure is only logged, the tab icons are not computed, and
			// getCount returns 0.
			if (mSuperCategoriesInOrder == null || mSuperCategoriesInOrder.length == 0) 
				Log.e(true, TAG, "No Icon categories in parser for asset type '" + assetType.toString() + "'");
			else {
				calculateIconsForTabs(mLockedIconHelper, context);
			}
		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in constructor", ex);
		}
	}

	@Override
	public int getCount() {
		return mSuperCategoriesInOrder == null ? 0 : mSuperCategoriesInOrder.length;
	}

	/**
	 * Returns "EMPTY" after logging when the index is out of range or the array is null.
	 */
	public String getCategoryName(int i) {
		String res = "EMPTY";
		try {
			res = mSuperCategoriesInOrder[i];
		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in getCategoryName", ex);
		}
		return res;
	}

	@Override
	public Drawable getIconDrawable(int index) {
		// Bad indexes are clamped to 0 rather than rejected: with 4 icons, index 6 returns icon 0.
		// A null array yields null.
		if (index < 0) {
			Log.e(true, TAG, "index < 0 - " + index);
			index = 0; 
		}
		Drawable res = null;
		if (ICONS_FOR_TABS == null) {
			Log.e(true, TAG, "ICONS_FOR_TABS is null. index is: " + index);
		}
		else {
			if (index >= ICONS_FOR_TABS.length) {
				Log.e(true, TAG, "index >= ICONS_FOR_TABS.length. Index:" + index + " . Length: " + ICONS_FOR_TABS.length);
				index = 0;
			}
			res = ICONS_FOR_TABS[index];
		}
		return res;
	}

	@Override
	public int getItemPosition(Object object) {
		// The Recent page always reports POSITION_NONE, which in the pager adapter contract marks
		// the item as no longer present so it is rebuilt with fresh recents; other pages defer to
		// the base class. POSITION_NONE is also returned on failure.
		int res = POSITION_NONE;
		try {
			InstantiatedViewHolder instantiatedView = (InstantiatedViewHolder)object;
			String categoryName = getCategoryName(instantiatedView.position);
			if (!categoryName.equalsIgnoreCase(RECENT)) {
				res = super.getItemPosition(object);
			}
		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in getItemPosition", ex);
		}
		return res;
	}

	@Override
	protected View instantiateItem(View defaultView) {
		View itemView = null;
		try {  
			LayoutInflater li = (LayoutInflater) defaultView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = li.inflate(R.layout.teltevik_emoticons_button_popup_icon_families_pager, null);

		}
		catch(Throwable ex) {
			Log.e(true, TAG, "Caught Exception in instantiateItem", ex);
		}
		return itemView;
	}
	@Override
	protected void onHolderCreated(InstantiatedViewHolder holder) {
	}

	@Override
	@SuppressLint("NewApi")
	protected void instantiateItemInternal(InstantiatedViewHolder holder) {
		View view = holder.view;
		String categoryName = getCategoryName(holder.position);

		AniwaysDirectionalViewPager pager = (AniwaysDirectionalViewPager)view.findViewById(R.id.teltevik_ebp_icon_families_pager);
		pager.setOffscreenPageLimit(1);
		holder.pager = pager;

		boolean showRecents = categoryName.equalsIgnoreCase(RECENT);
		HashMap<String, List<TeltevikAssetInfoBase>> families = new HashMap<String, List<TeltevikAssetInfoBase>>();
		// The recent ids are fetched even for non-Recent pages, but they are only used inside the
		// Recent branch.
		AssetId[] recentIds = TeltevikRecentIconsManager.getRecentIcons(mAssetType);
		//add Recent tab
		if (showRecents && (!TeltevikRecentIconsManager.isEmpty(mAssetType) || mIconsForGenious.size() > 0)) {
			//have some icons
			LinkedHashSet<TeltevikAssetInfoBase> allRecents = new LinkedHashSet<TeltevikAssetInfoBase>();
			// The caller's icons come first and the recents follow in stored order, and the set
			// drops repeats. When Recent has nothing to show, families stays an empty map.
			allRecents.addAll(mIconsForGenious);
			for(AssetId id : recentIds) {
				TeltevikAssetInfoBase iconInfo = TeltevikAssetInfoFactory
						.createAssetInfo(mAssetType, id.assetProvider, id.id, id.family);
				if (iconInfo == null) {
					Log.w(false, TAG, "No icon for id even though it is in the recents list: " + id);
				} else {
					allRecents.add(iconInfo);
				}
			}
			// Recents are capped to a single page: with a maximum of 20 and 25 collected icons,
			// only the first 20 are kept, all in one "default" family.
			int maxItensPerPage = EmoticonsPagerAdapterWithTable.getMaxItemsPerPage(mAssetType);
			List<TeltevikAssetInfoBase> firstPage = new ArrayList<TeltevikAssetInfoBase>(allRecents);
			if (firstPage.size() > maxItensPerPage) {
				firstPage = firstPage.subList(0, maxItensPerPage);
			}
			families.put("default" , firstPage);
		}
		if (!showRecents)
			families = InMemoryOnDemandConfiguration.getInstance().getFamiliesToIconsByAssetTypeAndCategory(mAssetType, categoryName);
		// Passes whether this is the Recent page and how many of the caller's icons lead the list.
		EmoticonFamiliesPagerAdapter iconsFamiliesPagerAdapter 
		= new EmoticonFamiliesPagerAdapter(families, mAssetType, mAssetPage, categoryName, holder.position, mLockedIconHelper, showRecents, mIconsForGenious.size(), mLastPagesLocation, this);
		pager.setAdapter(iconsFamiliesPagerAdapter);
		pager.setOrientation(0);

		CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.teltevik_ebp_icon_families_pager_indicator);
		indicator.setViewPager( pager );
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		// With a single family there is nothing to page between, so the dots are hidden. They are
		// GONE only for an Emoji family larger than one page and INVISIBLE otherwise, which keeps
		// their space; capped recents always take the INVISIBLE path.
		if (families.size() == 1) {
			if (families.get(families.keySet().toArray()[0]).size() > EmoticonsPagerAdapterWithTable.getMaxItemsPerPage(mAssetType)
					&& mAssetType == AssetType.Emoji)
				indicator.setVisibility(View.GONE);
			else 
				indicator.setVisibility(View.INVISIBLE);
		}

		indicator.setOnPageChangeListener(new AniwaysDirectionalViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// do nothing
			}

			@Override
			public void onPageSelected(int arg0) {
				try {
					mLastPagesLocation.setFamilyPage(arg0);
					Log.i(TAG, "Selected family num: " + arg0);
				}
				catch(Throwable ex) {
					Log.e(true, TAG, "Caught Exception in onPageSelected", ex);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				//do nothing
			}
		});
		// The saved family page is reused only when both the asset type and this category match
		// the last saved location.
		if (mLastPagesLocation.getSelectedAssetType() == mAssetType
				&& mLastPagesLocation.getCategoryPage() == holder.position) {
			indicator.setCurrentItem(mLastPagesLocation.getFamilyPage());
		}
		holder.instantiated = true;
	}

	/**
	 * Resolves each category's configured icon name to a drawable resource in the app's own
	 * package, keeping the array in step with the category order. A missing name, a null package
	 * name or an unknown resource (id 0) all fall back to the food-and-drinks drawable.
	 */
	private void calculateIconsForTabs(TeltevikLockedIconHelper iconHelper, Context context) {
		Drawable[] icons = new Drawable[ mSuperCategoriesInOrder.length];
		int i = 0;
		for (String superCategory : mSuperCategoriesInOrder) {
			String iconName = InMemoryOnDemandConfiguration.getInstance().getSuperCategoryTabIconName(mAssetType, superCategory);
			if (iconName == null) {
				Log.e(true, TAG,  "No icon name defined for category: " + superCategory + " Keywords version: " + InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
				icons[i] = context.getResources().getDrawable(R.drawable.teltevik_ebp_food_and_drinks_button);
			}
			else {
				String packageName = context.getPackageName();
				if (packageName == null) {
					Log.e(true, TAG, "package Name is null");
					icons[i] = context.getResources().getDrawable(R.drawable.teltevik_ebp_food_and_drinks_button);
				}
				else {
					int resourceId = context.getResources().getIdentifier(iconName, "drawable", packageName);
					if (resourceId == 0) {
						Log.e(true, TAG, "Could not find resource with name: " + iconName + " for tab icon of category: " + superCategory);
						icons[i] = context.getResources().getDrawable(R.drawable.teltevik_ebp_food_and_drinks_button);
					}
					else {
						icons[i] = context.getResources().getDrawable(resourceId);			
					}
				}
			}
			i++;
		}
		// The shared array is replaced only after every icon is resolved, so a failure inside the
		// loop leaves the previous array in place.
		ICONS_FOR_TABS = icons;
	}
}
