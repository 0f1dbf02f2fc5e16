/*
 * Builds the HTTP header map sent with backend requests, through a single instance that is created
 * lazily. Only TeltevikConfigurationCommand gets headers: app identity, device build values,
 * installation id and date, locale language, country code and, when a WindowManager is available,
 * screen metrics. Any other command gets null.
 */
package com.teltevik.service;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.teltevik.analytics.info.Build;
import com.teltevik.analytics.info.Location;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.data.Installation;
import com.teltevik.service.commands.TeltevikConfigurationCommand;
import com.teltevik.service.commands.ITeltevikRequestCommand;
import com.teltevik.service.utils.TeltevikServiceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TeltevikRequestHeaderBuilder {

	private static TeltevikRequestHeaderBuilder instance;
	
	private TeltevikRequestHeaderBuilder() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TeltevikRequestHeaderBuilder getInstance() {
		if(instance == null) {
			instance = new TeltevikRequestHeaderBuilder();
		}
		return instance;
	}
	
	public Map<String, String> buildHeader(ITeltevikRequestCommand command) {
		if (command instanceof TeltevikConfigurationCommand) {
			return buildConfiguratinCommandHeader();
		}
		
		// Every other command type receives null, not an empty map.
		return null;
	}
	
	private Map<String, String> buildConfiguratinCommandHeader() {
		HashMap<String, String> headers =  new HashMap<String, String>();
		// User-Agent takes the value of the JVM http.agent system property.
		headers.put("User-Agent", System.getProperty("http.agent"));
		headers.put("teltevik_app_id", TeltevikPrivateConfig.getInstance().appId);
		headers.put("teltevik_app_name", getAppName());
		headers.put("teltevik_app_version", "2.3.17");
		headers.put("teltevik_device_manufacturer", android.os.Build.MANUFACTURER);
		headers.put("teltevik_device_model", android.os.Build.MODEL);
		headers.put("teltevik_os_version", android.os.Build.VERSION.RELEASE);
		headers.put("teltevik_sdk_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
		headers.put("teltevik_installation_id", Installation.id(TeltevikStatics.getApplicationContext()));
		headers.put("teltevik_install_date", getInstallationDate());
		headers.put("teltevik_language", Locale.getDefault().getLanguage());
		headers.put("teltevik_osName", "Android");
		headers.put("teltevik_original_country", getCountryCode());
		// Always sent with an empty value.
		headers.put("teltevik_keyboard_languages", "");
    	fillDisplayMetrics(headers);
		
		return headers;
	}
	
	private String getCountryCode()
	{
		// A value of unknown, in any letter case, is sent as an empty string; any other value is
		// passed through unchanged.
		String countryCode = Location.getProperty(TeltevikStatics.getApplicationContext(), "countryCode"); 
		
		if (countryCode.equalsIgnoreCase("unknown"))
			return "";
		else
			return countryCode;
	}
	
	private String getInstallationDate()
	{		
	    long currentTime = System.currentTimeMillis();
		// The current time is the fallback value handed to getAppInstallTime. The result is sent
		// as a decimal string of milliseconds.
		long installTime = TeltevikServiceUtils.getAppInstallTime(TeltevikStatics.getApplicationContext(), currentTime);
		
		return String.valueOf(installTime);
	}

	private String getAppName()
	{
		return Build.getAppName(TeltevikStatics.getApplicationContext());
	}
	
	private void fillDisplayMetrics(HashMap<String, String> headers) {
        WindowManager mWm = (WindowManager) TeltevikStatics.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
        // Without a WindowManager, the three screen keys are left out rather than sent empty.
        if( mWm != null ) {
            DisplayMetrics metrics = new DisplayMetrics();
            mWm.getDefaultDisplay().getMetrics(metrics);
            headers.put("teltevik-screenHeight", String.valueOf(metrics.heightPixels));
            headers.put("teltevik-screenWidth", String.valueOf(metrics.widthPixels));
            // The ratio key carries densityDpi, the display density in dots per inch.
            headers.put("teltevik-screenRatio", String.valueOf(metrics.densityDpi));
        }

	}
}
