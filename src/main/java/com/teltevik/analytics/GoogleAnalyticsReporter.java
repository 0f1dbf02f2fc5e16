/*
 * Sends analytics hits through a single static tracker that forceInit creates, so forceInit must
 * run before any report method, since they all call methods on sGaTracker. Each report first
 * checks TeltevikPrivateConfig, either a verbosity threshold or the disabled flag, and drops the
 * hit if it fails. forceInit also starts a new session, attaches app and SDK version details as
 * custom dimensions 1, 2, 3, 6 and 7, and then calls dispatchGaEvents.
 */
package com.teltevik.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import teltevik.com.google.a.a.a.ak;
import teltevik.com.google.a.a.a.ap;
import teltevik.com.google.a.a.a.aq;
import teltevik.com.google.a.a.a.ba;
import teltevik.com.google.a.a.a.p;
import teltevik.com.google.a.a.a.s;

import com.teltevik.Log;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.Locale;

public class GoogleAnalyticsReporter {
	private static final String TAG = "TeltevikGoogleAnalyticsReporter";
	private static ba sGaTracker;

	/**
	 * A hit passes when the configured threshold's ordinal is at most the event's ordinal. For
	 * example, a threshold ordinal of 1 lets events of ordinal 1 or 2 through and drops ordinal 0.
	 */
	static void ReportTiming(Verbosity verbosity, long timeInMillis,
			String category, String name, String label) {
		if (TeltevikPrivateConfig.getInstance().gaTimingEventsVerbosity
				.ordinal() <= verbosity.ordinal()) {
			sGaTracker.a(aq.a(category, timeInMillis, name, label).a());
		}
	}

	static void reportView(String viewName) {
		Verbosity verbosity = Verbosity.Info;
		// Screen views are always checked at Info level. The screen name set here stays on the
		// tracker for later hits.
		if (TeltevikPrivateConfig.getInstance().gaScreenEventsVerbosity
				.ordinal() <= verbosity.ordinal()) {
			// Set the screen name, then send an app view hit
			sGaTracker.a(
					"&cd",
					viewName);
			sGaTracker.a(aq.b().a());
		}
	}

	static void reportNewSession() {
		if (!TeltevikPrivateConfig.getInstance().isGoogleAnalyticsDisabled()) {
			// Calls dispatchGaEvents before building the session-start hit, which sets the screen
			// name to "Unknown".
			dispatchGaEvents();

			aq builder = aq.b();
			builder.a("&sc", "start");
			sGaTracker.a(
					"&cd",
					"Unknown");
			sGaTracker.a(builder.a());
		}
	}

	static void reportException(String exceptionDesc, Boolean isFatal) {
		// Exceptions use a fixed Error level against the general events threshold, not a
		// caller-chosen level.
		if (TeltevikPrivateConfig.getInstance().googleAnalyticsEventsVerbosity
				.ordinal() <= Verbosity.Error.ordinal()) {
			sGaTracker.a(aq.a(exceptionDesc, isFatal).a());
		}
	}

	public static void reportEvent(Verbosity verbosity, String category,
			String action, String label, long value) {
		if (TeltevikPrivateConfig.getInstance().googleAnalyticsEventsVerbosity
				.ordinal() <= verbosity.ordinal()) {
			sGaTracker.a(aq.a(category, action, label, value).a());
		}
	}

	static void dispatchGaEvents() {
		if (!TeltevikPrivateConfig.getInstance().isGoogleAnalyticsDisabled()) {
			s.a().c();
		}
	}

	/**
	 * Each call replaces sGaTracker and reports a new session, so calling it again through
	 * onConfigChange starts another session.
	 */
	public static void forceInit(Context context) {

		String newTrackingId = TeltevikPrivateConfig.getInstance().googleAnalyticsId;
		Log.i(TAG,
				"Calling init of GoogleAnalyticsReporter. New google analytics id is: "
						+ newTrackingId);

		ak analytics = ak.a(context);
		s.a().a(
				TeltevikPrivateConfig.getInstance().gaDispatchPeriod);

		analytics.d().a(getLogLevel());

		sGaTracker = analytics.a(newTrackingId);
		PackageInfo packageInfo = null;
		PackageManager pkgManager = context.getPackageManager();
		try {
			packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged, and the version fields below fall back to defaults.
			Log.e(true, TAG, "Could not get package name", e);
		}
        reportNewSession();
		//Custom Dimentions
		int appVersionCode = packageInfo == null ? 0 : packageInfo.versionCode;
		String appVersionName = packageInfo == null ? "Unknown" : packageInfo.versionName;
		String sdkVersion = "2.3.17";
		// For version name "1.4" and code 14, this gives "2.3.17X1.4X14".
		reportCustomDimention(1, String.format(Locale.US, "%sX%sX%d", sdkVersion, appVersionName, appVersionCode));
		reportCustomDimention(2, String.format(Locale.US, "%s", sdkVersion));
		reportCustomDimention(3, String.format(Locale.US, "%d", appVersionCode));
		reportCustomDimention(6, TeltevikPrivateConfig.getInstance().version + "x" + TeltevikPrivateConfig.getInstance().versionName);
		reportCustomDimention(7, TeltevikPrivateConfig.getInstance().appId);
		
		dispatchGaEvents();
	}

	private static ap getLogLevel() {
		return TeltevikPrivateConfig.getInstance().gaDebug ? ap.VERBOSE
				: ap.WARNING;
	}

	static boolean isInitialized() {
		// Stays true after the first forceInit because nothing resets sGaTracker.
		return sGaTracker != null;
	}

	public static void reportCustomDimention(int customDimentionId,
			String value) {
		if (!TeltevikPrivateConfig.getInstance().isGoogleAnalyticsDisabled()) {
			sGaTracker.a(aq.b().a(p.a(customDimentionId), value).a());
		}
	}

	public static void onConfigChange(TeltevikPrivateConfig config,
			Context context) {
		// The config argument is unused; forceInit reads TeltevikPrivateConfig.getInstance() again
		// instead.
		forceInit(context);
	}
}
