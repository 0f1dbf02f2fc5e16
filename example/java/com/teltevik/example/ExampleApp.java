package com.teltevik.example;

import android.app.Application;
import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The example host app. Like any host, it may override the SDK's settings with resources named
 * "AW_Client_<name>"; it gives them from the system property teltevik.backend (the address of the
 * backend stand-in that the example's start command runs on this machine).
 */
public class ExampleApp extends Application {

	private Resources resources;

	@Override
	public Resources getResources() {
		String backend = System.getProperty("teltevik.backend");
		if (backend == null) {
			return super.getResources();
		}
		if (resources == null) {
			Map<String, String> overrides = new LinkedHashMap<>();
			overrides.put("AW_Client_baseTeltevikApiUrl", backend);
			for (String iconsUrl : new String[] {"assetsUrl", "bigIconsUrl", "bannerUrl", "emojiUrl"}) {
				overrides.put("AW_Client_" + iconsUrl, backend + "icons");
			}
			overrides.put("AW_Client_teltevik_giphy_api_search_term_url_format",
					backend + "gifs/search?q=%1$s&api_key=%2$s&limit=%3$d&offset=%4$d");
			overrides.put("AW_Client_teltevik_giphy_api_search_by_id_url_format", backend + "gifs/%1$s?api_key=%2$s");
			overrides.put("AW_Client_teltevik_foursquare_api_search_by_category_url_format",
					backend + "venues/search?ll=%1$s,%2$s&limit=%3$d&categoryId=%4$s&client_id=%5$s&client_secret=%6$s");
			overrides.put("AW_Client_teltevik_foursquare_api_search_by_venue_url_format",
					backend + "venues/%1$s?client_id=%2$s&client_secret=%3$s");
			resources = new HostResources(super.getResources(), overrides);
		}
		return resources;
	}

	/** The app's resources plus the host's string overrides. */
	static class HostResources extends Resources {

		private static final int FIRST_ID = 0x7f7f0000;
		private final String[] names;
		private final Map<String, String> strings;

		@SuppressWarnings("deprecation")
		HostResources(Resources base, Map<String, String> strings) {
			super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
			this.strings = strings;
			this.names = strings.keySet().toArray(new String[0]);
		}

		@Override
		public int getIdentifier(String name, String defType, String defPackage) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name) && "string".equals(defType)) {
					return FIRST_ID + i;
				}
			}
			return super.getIdentifier(name, defType, defPackage);
		}

		@Override
		public String getString(int id) {
			int index = id - FIRST_ID;
			return index >= 0 && index < names.length ? strings.get(names[index]) : super.getString(id);
		}
	}
}
