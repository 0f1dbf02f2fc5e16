/*
 * Opens an external destination when an icon span is clicked: an installed app by package name,
 * else that app's store listing, else a plain website. onClick runs only if its event time differs
 * from the time last given to setDismissEventTime. Each launch path reports an analytics event
 * carrying the icon id before it starts the activity. Any throwable from the whole flow is logged
 * and never reaches the caller.
 */
package com.teltevik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikConfiguration;

public class TeltevikExternalIconInfoSpan implements ITeltevikIconInfoSpan {

    private static final String TAG = "TeltevikExternalIconInfoSpan";

    private Context mContext;
    private String mExternalActivityPackage;
    private String mExternalWebsite;
    /**
     * Starts at -2, so until setDismissEventTime is called a click is skipped only if its event
     * time is exactly -2.
     */
    private long dismissEventTime = -2;
    private TeltevikAssetInfoBase iconData;

    public TeltevikExternalIconInfoSpan(TeltevikAssetInfoBase iconData, Context context) {
        mContext = context;
        // Both targets are read once here, and onClick uses these copies; iconData is kept only
        // for its id in analytics events.
        mExternalActivityPackage = iconData.getExternalActivityPackage();
        mExternalWebsite = iconData.getExternalWebsite();
        this.iconData = iconData;
    }

    @Override
    public void onClick(ITeltevikTextContainer container, long eventTime) {
        try {
            // A click whose event time equals the stored dismiss time is treated as the touch that
            // dismissed something else, and is dropped rather than launching anything.
            if (dismissEventTime != eventTime) {
                // check if externalActivity is filled
                if (!TextUtils.isEmpty(mExternalActivityPackage)) {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launchable activity, which sends control to the store fallback below.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mExternalActivityPackage);
                    if (intent != null) {
                        Log.i(TAG, "Starting external application: " + mExternalActivityPackage);
                        GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info,
                                "Display External application", mExternalActivityPackage, iconData.getId().toString(), 0);
                        mContext.startActivity(intent);
                    } else {
                        try {
                            // maybe the app is not installed, start google market
                            Log.i(TAG, "External application package " + mExternalActivityPackage + " not found, trying to start google market");
                            GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info,
                                    "Display External application on Google market", mExternalActivityPackage, iconData.getId().toString(), 0);
                            // If no installed app handles the market: URI, startActivity throws
                            // ActivityNotFoundException and the browser fallback runs instead.
                            Intent googleMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mExternalActivityPackage));
                            mContext.startActivity(googleMarket);
                        } catch (ActivityNotFoundException e) {
                            // maybe the phone doesn't include google market, start the browser
                            Log.i(TAG, "Google market not found on device starting browser, openApp: " + mExternalActivityPackage);
                            GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info,
                                    "Display External application on browser", mExternalActivityPackage, iconData.getId().toString(), 0);
                            // Same listing opened as a web page; if this launch fails too, the
                            // outer catch only logs it.
                            Intent googleMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mExternalActivityPackage));
                            mContext.startActivity(googleMarket);
                        }
                    }

                } else if (!TextUtils.isEmpty(mExternalWebsite)) {
                    // The website string is parsed as given, with no scheme check; if no activity
                    // can view it, the outer catch logs the failure.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mExternalWebsite));
                    Log.i(TAG, "Starting browser with url: " + mExternalWebsite);
                    GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info,
                            "Display External link", mExternalWebsite, iconData.getId().toString(), 0);
                    mContext.startActivity(intent);
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failed launch from propagating into the caller's click
            // handling.
            Log.e(true, TAG, "Caught exception in onClick", e);
        }
    }

    @Override
    public void setDismissEventTime(long dismissEventTime) {
        this.dismissEventTime = dismissEventTime;
    }
}
