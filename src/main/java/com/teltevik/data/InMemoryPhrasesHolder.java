/*
 * Keeps a process-wide phrase lookup table loaded from a stored blob and answers phrase lookups
 * from it. reloadPhrasesHash reads the blob, reports timing and tells the callback whether a table
 * was found. getPhrase returns null until a non-empty table is loaded.
 */
package com.teltevik.data;

import com.teltevik.Log;
import com.teltevik.Storage.blob.BlobRepository;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.service.utils.TeltevikAction;

public class InMemoryPhrasesHolder
{
	/******************************************************** Constants ********************************************************/
	
	//log
	private final static String TAG = "TeltevikInMemoryPhrasesHolder";
	
	//db keys
	public static String DB_KEY = "phrases_blob";
	
	/******************************************************** Members ********************************************************/

	private static PhrasesHashSet phrasesHashSet;
	
	

	/******************************************************** Public methods ********************************************************/

	public static void reloadPhrasesHash(TeltevikAction<Boolean> finished)
	{
		try
		{
			Log.i(TAG, "Starting reload phrases from storage");
			long time = System.currentTimeMillis();
			
			PhrasesHashSet phrasesHashSet = (PhrasesHashSet) BlobRepository.getInstance().getBlob(DB_KEY);
			// A missing blob leaves the previously loaded table in place, although the callback
			// still gets false.
			if (phrasesHashSet != null)
			{
				InMemoryPhrasesHolder.phrasesHashSet = phrasesHashSet;
			}
			
			AnalyticsReporter.ReportTiming(Verbosity.Info, time, "Performance", "Reload phrases DB data", "0", TAG, "");
			
			finished.call(phrasesHashSet != null);
		}
		catch(Throwable e)
		{
			Log.e(true, TAG, "Error reloading from DB", e);
			finished.call(false);
		}
	}
	
	public static boolean isEmpty()
	{
		// A loaded table whose size field is zero counts the same as no table.
		return phrasesHashSet == null || phrasesHashSet.size == 0;
	}
	
	public static Phrase getPhrase(String phrase)
	{
		if (isEmpty())
			return null;
		
		Phrase result = phrasesHashSet.get(phrase);
		
		// The lookup key is written onto the returned phrase with setName before it is handed
		// back.
		if (result != null)
			result.setName(phrase);
		
		return result;
	}
}
