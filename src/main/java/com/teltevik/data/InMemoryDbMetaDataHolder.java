/*
 * Reloads two pieces of storage metadata into shared static fields: the last successful update
 * time and one string built from every stored asset version record. reloadMetaData fills both
 * fields and reports how long the reload took. It then tells the callback whether any version
 * records were found, and reports false for any error after logging it. Readers of the public
 * fields see whatever the last reload left there.
 */
package com.teltevik.data;

import com.teltevik.Log;
import com.teltevik.Storage.phrase.AssetVersionInfo;
import com.teltevik.Storage.phrase.AssetVersionRepository;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.service.utils.TeltevikAction;
import com.teltevik.service.utils.TeltevikServiceUtils;

import java.util.List;

public class InMemoryDbMetaDataHolder
{
	/******************************************************** Constants ********************************************************/

	//log
	private final static String TAG = "TeltevikInMemoryDbMetaDataHolder";
	
	//general
	private static final String UNKNOWN = "UNKNOWN";
	
	/******************************************************** Members ********************************************************/
	public static long lasSuccessfulUpdate = 0;
	/**
	 * Holds UNKNOWN when no version records exist, so it is never null after a reload that gets
	 * past the version lookup.
	 */
	public static String concatinatedAssetsVersions = null;
	

	/******************************************************** Public methods ********************************************************/
	
	public static void reloadMetaData(TeltevikAction<Boolean> finished)
	{
		try
		{
			Log.i(TAG, "Starting reload DB metadata from storage");
			long time = System.currentTimeMillis();
			
			lasSuccessfulUpdate = TeltevikServiceUtils.getLastSuccessfulUpdate(TeltevikStatics.getApplicationContext());
			concatinatedAssetsVersions = InMemoryDbMetaDataHolder.AssetVersionInfoToString();
			
			AnalyticsReporter.ReportTiming(Verbosity.Info, time, "Performance", "Reload DB metadata from storage", "0", TAG, "");
			
			// True only when at least one version record was joined; a null or empty list becomes
			// UNKNOWN and so gives false.
			finished.call(!concatinatedAssetsVersions.equalsIgnoreCase(UNKNOWN));
		}
		catch(Throwable e)
		{
			Log.e(true, TAG, "Error reloading from DB", e);
			finished.call(false);
		}
	}
	
	/******************************************************** Private/Helper methods ********************************************************/
	private static String AssetVersionInfoToString()
	{
		List<AssetVersionInfo> versionInfoList = AssetVersionRepository.getInstance().getAll();
		
		// Null and empty lists are treated alike.
		if (versionInfoList == null || versionInfoList.isEmpty())
		{
			return UNKNOWN;
		}
		
		StringBuilder sBuilder = new StringBuilder();
		for (AssetVersionInfo assetVersionInfo: versionInfoList)
		{
			// Records are joined with no separator, in the order the repository returns them;
			// records rendered as "a1" and "b2" give "a1b2".
			sBuilder.append(assetVersionInfo.toString());
		}
		
		return sBuilder.toString();
	}
}
