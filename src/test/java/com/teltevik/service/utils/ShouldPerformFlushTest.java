/*
 * Checks when TeltevikServiceUtils.shouldPerformFlush allows an analytics flush, given the wifi
 * state, TeltevikPrivateConfig.restrictDataUsage and the time of the last successful flush. The
 * wifi state is set through Robolectric's shadow ConnectivityManager. Each assertion depends on
 * the flush time and switches set by the steps just before it.
 */
package com.teltevik.service.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShouldPerformFlushTest {

	@Test
	public void offWifiUnderRestrictedDataUsageWaitsForTheRestrictedInterval() {
		Application app = RuntimeEnvironment.getApplication();
		// a normal permission the manifest asks for: Android grants it at install
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		TeltevikStatics.init(app, app, true);
		TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		// Restricted mode makes a flush off wifi wait until analyticsFlushIntervalRestricted has
		// passed since the last one.
		config.restrictDataUsage = true;
		setWifi(app, false);
		assertTrue("never flushed", TeltevikServiceUtils.shouldPerformFlush(app));
		TeltevikServiceUtils.setLastSuccessAnalyticsFlush(app, System.currentTimeMillis());
		assertFalse("off wifi, just flushed", TeltevikServiceUtils.shouldPerformFlush(app));
		setWifi(app, true);
		assertTrue("on wifi", TeltevikServiceUtils.shouldPerformFlush(app));
		setWifi(app, false);
		// Placing the last flush 1000 ms further back than the interval keeps the elapsed time
		// clearly above the interval rather than on its edge.
		TeltevikServiceUtils.setLastSuccessAnalyticsFlush(app, System.currentTimeMillis() - config.analyticsFlushIntervalRestricted - 1000);
		assertTrue("off wifi, restricted interval passed", TeltevikServiceUtils.shouldPerformFlush(app));
		TeltevikServiceUtils.setLastSuccessAnalyticsFlush(app, System.currentTimeMillis());
		config.restrictDataUsage = false;
		assertTrue("not restricted", TeltevikServiceUtils.shouldPerformFlush(app));
	}

	private static void setWifi(Context context, boolean connected) {
		// Replaces the wifi entry with one whose detailed and plain states agree, with subtype 0
		// and marked available; only connected differs between calls.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
