/*
 * Keeps one process-wide emoticons configuration, parsed from a stored JSON document, and answers
 * emoji lookups against it. reloadFromDb reads and parses the document and replaces the static
 * instance. Callers then go through getInstance for emoji, animation, lock and code-point queries.
 * The constructor fills in empty objects so that these queries do not hit null fields.
 */
package com.teltevik.data;

import com.teltevik.Log;
import com.teltevik.Storage.configuration.GeneralConfigurationRepository;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.service.configuration.TeltevikConfigurationFilesNames;
import com.teltevik.service.configuration.EmoticonsConfiguration;
import com.teltevik.service.utils.TeltevikAction;

public class InMemoryEmoticonsConfiguration
{
	/******************************************************** Constants ********************************************************/
	
	//log
	private final static String TAG = "TeltevikInInMemoryEmoticonsConfiguration";
	
	/******************************************************** Members ********************************************************/
	
	private static InMemoryEmoticonsConfiguration instance;
	private EmoticonsConfiguration config;
	
	/******************************************************** Public methods ********************************************************/

	public static void reloadFromDb(TeltevikAction<Boolean> finished)
	{
		try
		{
			EmoticonsConfiguration config = null;
			
			Log.i(TAG, "Starting reload emoticons config from storage");
			long time = System.currentTimeMillis();
			
			config = EmoticonsConfiguration.parseFromJson(GeneralConfigurationRepository.getInstance().get(TeltevikConfigurationFilesNames.emoticonConfiguration));
			// The instance is replaced even when parsing yields null, so it then wraps a blank
			// configuration while the callback still reports false.
			instance = new InMemoryEmoticonsConfiguration(config);
			
			AnalyticsReporter.ReportTiming(Verbosity.Info, time, "Performance", "Reload emoticons config from db", "0", TAG, "");
			
			finished.call(config != null);
		}
		catch(Throwable e)
		{
			Log.e(true, TAG, "Error reloading from DB", e);
			finished.call(false);
		}
	}
	
	public InMemoryEmoticonsConfiguration(EmoticonsConfiguration config)
	{
		// A null config becomes a blank one, so after any completed reload isEmpty is false and
		// lookups run against empty data.
		if (config == null)
		{
			Log.w(true, TAG, "Creating temporary empty EmoticonsConfiguration");
			config = new EmoticonsConfiguration();
		}
		
		// A missing hash set gets an empty one, so getEmoji does not dereference null.
		if (config.emojiHashSet == null)
			config.emojiHashSet = new EmojiHashSet(2);
		
		this.config = config;
	}

	public static boolean isEmpty()
	{
		// True before the first reload; the constructor always sets a non-null config, so a
		// completed reload makes this false.
		return instance == null || instance.config == null;
	}

	public boolean isEmoji(int emojiId)
	{
		return config.isEmoji((long) emojiId);
	}

	public boolean isAnimated(int emojiId, AssetProvider provider)
	{
		// The provider argument is not used here or in isLocked; only the id, widened to long,
		// decides.
		return config.isAnimated((long) emojiId);
	}

	public boolean isLocked(int emojiId, AssetProvider provider)
	{
		return config.isLocked((long) emojiId);
	}

	public EmojiDescriptor getEmoji(int[] alternativeCodePoints)
	{
		return config.emojiHashSet.get(alternativeCodePoints);
	}
	
	public static InMemoryEmoticonsConfiguration getInstance()
	{
		return instance;
	}
}
