/*
 * Checks the recent-icons lists kept by TeltevikRecentIconsManager, which is reached only through
 * static calls: addRecentIcon records an icon, getRecentIcons reads back the list for one type,
 * and forceInit reloads from the application as a restart would. SdkFixture.start() runs before
 * each test, so every test begins from the fixture's state.
 */
package com.teltevik.emoticons.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.teltevik.AssetType;
import com.teltevik.SdkFixture;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeltevikRecentIconsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		SdkFixture.start();
	}

	/** Newest first; a repeat moves to the top instead of doubling; past the limit the oldest goes; kept over a restart. */
	@Test
	public void recentsAreNewestFirstWithoutRepeatsUpToTheLimitAndSurviveARestart() {
		int limit = TeltevikPrivateConfig.getInstance().maxIconsInRecentsTab;
		// Built to match the final list. With limit 3, adding 0 to 3 drops 0 and leaves [3, 2, 1];
		// adding 1 again moves it to the head, giving [1, 3, 2].
		List<String> expected = new ArrayList<>(List.of("1"));
		for (int i = 0; i <= limit; i++) {
			TeltevikRecentIconsManager.addRecentIcon(new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "pack", String.valueOf(i)));
			if (i > 1) {
				// Inserting at index 1 keeps "1" first and puts each newer id ahead of the older
				// ones. Ids 0 and 1 are skipped because 0 falls past the limit and 1 already heads
				// the list.
				expected.add(1, String.valueOf(i));
			}
		}
		TeltevikRecentIconsManager.addRecentIcon(new AssetId(AssetType.Emoticons, AssetProvider.Teltevik, "pack", "1"));
		assertEquals(expected, ids(AssetType.Emoticons));
		TeltevikRecentIconsManager.forceInit(app);
		assertEquals(expected, ids(AssetType.Emoticons));
	}

	/** An emoticon of the emoji provider goes with the Emoji recents; picked again after a restart it is not doubled. */
	@Test
	public void anEmojiPickedAgainAfterARestartIsNotDoubled() {
		AssetId emoji = new AssetId(AssetType.Emoticons, AssetProvider.Emoji, "", "1159");
		TeltevikRecentIconsManager.addRecentIcon(emoji);
		TeltevikRecentIconsManager.forceInit(app);
		TeltevikRecentIconsManager.addRecentIcon(emoji);
		assertEquals(List.of("1159"), ids(AssetType.Emoji));
		assertTrue(TeltevikRecentIconsManager.isEmpty(AssetType.Emoticons));
	}

	private static List<String> ids(AssetType type) {
		List<String> ids = new ArrayList<>();
		for (AssetId id : TeltevikRecentIconsManager.getRecentIcons(type)) {
			ids.add(id.id);
		}
		return ids;
	}
}
