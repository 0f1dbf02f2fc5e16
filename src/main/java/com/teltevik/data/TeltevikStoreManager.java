package com.teltevik.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.GoogleAnalyticsReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class manages all the logic for the credits store. It keeps track of how many credits a user has,
 * whether a user has enough credits for a certain icon, and which icons the user has unlocked.
 */
public class TeltevikStoreManager {

	private static Context sContext = null;

	private static HashMap<String, String> sOldPathsToIds = null;

	private static final String TAG = "TeltevikStoreManager";
	/**
	 * saves the icons that user has unlocked.
	 */
	private static final String KEY_UNLOCKED_ICONS = "com.teltevik.UNLOCKED_ICONS";
	private static final String KEY_STORE_CREDITS = "com.teltevik.KEY_STORE_CREDITS";
	private static final HashSet<String> EMPTY_UNLOCKED_ICONS = new HashSet<String>();
	/**
	 * Delimiter between ids when the unlocked icons are stored as a single string
	 * (on versions without string set support).
	 */
	private static final String IDS_DIVIDER = ";;";

	/**
	 * saves in memory the icons that user has unlocked. This set is created
	 * from the value in SharedPreferences.
	 */
	private static HashSet<String> sUnlockedIds;

	/**
	 * Sets the context, fills the table of old image file names, then loads the unlocked ids. The
	 * table must be filled first, because populateUnlockedIds maps stored names through it. A
	 * second call only logs, then initializes everything again.
	 */
	static void forceInit(Context context)
	{

		if (sContext != null) {
			Log.e(true, TAG, "Calling init of TeltevikStoreManager more than once");
		}

		sContext = context;

		// Maps image file names that older stored data may hold to current numeric ids, so icons
		// unlocked under the old naming stay unlocked.
		sOldPathsToIds = new HashMap<String, String>();
		sOldPathsToIds.put("usa_eagle.png", "494");
		sOldPathsToIds.put("bye_flag.png", "145");
		sOldPathsToIds.put("time_pocketwatch.png", "612");
		sOldPathsToIds.put("shy_rambo_turtle.png", "391");
		sOldPathsToIds.put("sad_rambo_turtle.png", "365");
		sOldPathsToIds.put("in_love_rambo_turtle.png", "183");
		sOldPathsToIds.put("burned_peacok.png", "74");
		sOldPathsToIds.put("cool_peacok.png", "164");
		sOldPathsToIds.put("depressed_peacok.png", "148");
		sOldPathsToIds.put("in_love_peacok.png", "357");
		sOldPathsToIds.put("socks_chirstmas.png", "622");
		sOldPathsToIds.put("bells.png", "33");
		sOldPathsToIds.put("lollipop_chirstmas.png", "300");
		sOldPathsToIds.put("rose.png", "563");
		sOldPathsToIds.put("penguin.png", "377");
		sOldPathsToIds.put("panda.png", "328");
		sOldPathsToIds.put("beer_bottle.png", "184");
		sOldPathsToIds.put("guitar_electric.png", "204");
		sOldPathsToIds.put("guitar_classic.png", "180");
		populateUnlockedIds();
	}

	/**
	 * returns whether the credits store is enabled
	 * as determined in TeltevikPrivateConfig.
	 * */
	public static boolean isStoreEnabled() {
		return TeltevikPrivateConfig.getInstance().creditsStoreEnabled;
	}

	/**
	 * used to find out if the store is enabled, and if the given icon is locked
	 * (only some icons are locked in Teltevik assets list).
	 * @param teltevikAssetInfo - is the asset info that describes the icon.
	 * @return TRUE if icon is locked, not unlocked by the user and store is on, else returns FALSE.
	 */
	public static boolean isIconLocked(TeltevikAssetInfoBase teltevikAssetInfo) {
		// Null asset info counts as not locked. With the store off, the unlocked set is never
		// consulted.
		return (teltevikAssetInfo != null) &&
				TeltevikStoreManager.isStoreEnabled() &&
				teltevikAssetInfo.isLocked() &&
				!TeltevikStoreManager.isIconUnlocked(teltevikAssetInfo.getId());
	}

	/**
	 * Adds a given amount of credits to user's total credits.
	 * */
	public static void addUserCreditsAvailable(int toAdd) {
		// The new total is the stored balance plus toAdd, e.g. 10 + 5 stores 15. A negative toAdd
		// lowers the balance.
		int remainingBefore = TeltevikStoreManager.getUserCreditsLeft();
		int newTotal = remainingBefore + toAdd;
		Log.i(TAG, "Adding more credits. Current amount: " + remainingBefore +
				". Addition: " + toAdd + ". New total: " + newTotal);

		writeNewValueToUserCredits(newTotal);
	}

	private static void writeNewValueToUserCredits(int newValue) {
		// Uses commit, which writes synchronously, so a following read sees the new balance.
		SharedPreferences preferences = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		Editor editor = preferences.edit();
		editor.putInt(KEY_STORE_CREDITS, newValue);
		editor.commit();
	}

	/**
	 * Used to determine if user has enough credits to unlock an icon.
	 * @param assetId -is used to determine the price of icons to unlock.
	 * @return TRUE if user has enough credits, else FALSE.
	 */
	public static boolean canUserBuyIcon(AssetId assetId) {
		// A balance equal to the price counts as enough, e.g. 20 credits buys a 20-credit icon.
		int userCredits = TeltevikStoreManager.getUserCreditsLeft();
		return userCredits >= TeltevikPrivateConfig.getInstance().getIconPriceInCredits(assetId);
	}

	/**
	 * This method is called when a user unlocks a locked icon.
	 * It updates the in memory unlocked icons and the unlocked icons data in shared prefs,
	 * reports that this icon has been unlocked, and then reduces the amount of
	 * credits the user has by the price of the icon.
	 * @param imagePath - the image path of the icon the user has unlocked.
	 */
	@SuppressLint("NewApi")
	public static void unlockIconAndDecreaseCredits(String imagePath, AssetId assetId) {
		String unlockedIconId = assetId.id;
		// add returns false for an id already present. Analytics are then skipped, but the set is
		// still saved and the price is still deducted.
		boolean unlockedIconAdded = sUnlockedIds.add(unlockedIconId);
		int iconPrice = TeltevikPrivateConfig.getInstance().getIconPriceInCredits(assetId);

		if (!unlockedIconAdded) {
			Log.e(true, TAG, "Unlocking icon id which is already unlocked:" + unlockedIconId);
		} else {
			Log.i(TAG, "Unlocked icon id: " + unlockedIconId);
			GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, "Store", "Unlocked Icon", unlockedIconId, 0L);
			// The reported "after" balance is computed here, before the deduction below happens.
			AnalyticsReporter.reportStoreEvent(AnalyticsReporter.StoreEventAction.unlockIcon, null, TeltevikStoreManager.getUserCreditsLeft(), TeltevikStoreManager.getUserCreditsLeft() - iconPrice, iconPrice, false, unlockedIconId, imagePath, null, null, null);
		}

		SharedPreferences preferences = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		Editor editor = preferences.edit();

		// A string set is written only on API 11 and up. Older versions store one delimited
		// string, which populateUnlockedIds converts to a set later.
		if (Utils.isAndroidVersionAtLeast(11)) {
			editor.putStringSet(KEY_UNLOCKED_ICONS, sUnlockedIds);

		} else {

			// store unlocked ids
			editor.putString(KEY_UNLOCKED_ICONS, convertSetToIdsString(sUnlockedIds));
		}

		// The unlocked set is committed before the credits are deducted.
		editor.commit();
		// remove the credits for buying of the icon!
		TeltevikStoreManager.decreaseUserCreditsAvailable(iconPrice);
	}

	private static void decreaseUserCreditsAvailable(int toDeduct) {
		int total = TeltevikStoreManager.getUserCreditsLeft();

		Log.i(TAG, "Decreasing credits. Current amount: " + total + ". Decrease: " + toDeduct);

		// There is no lower bound, so the stored balance goes negative when the price exceeds it.
		total -= toDeduct;

		writeNewValueToUserCredits(total);
	}

	/**
	 * determines if an icon is unlocked
	 * @param assetId - the descriptor Id of the icon
	 * @return TRUE if icon is unlocked, else FALSE.
	 */
	public static boolean isIconUnlocked(AssetId assetId) {
		return sUnlockedIds.contains(assetId.id);

	}

	/**
	 * Returns how many credits the user has left in the store credits balance.
	 * If no value is stored yet, the configured initial value is stored first.
	 * @return how many credits left for user.
	 */
	public static int getUserCreditsLeft() {
		// Reading the balance also seeds it. The first read stores the configured initial value,
		// so later config changes no longer affect this balance.
		SharedPreferences preferences = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());

		if (!preferences.contains(KEY_STORE_CREDITS)) {
			Log.i(TAG, "Shared perfs do not contain a value for remaining credits, setting it to the configured initial value of: " +
					TeltevikPrivateConfig.getInstance().creditsStoreInitialCredits);

			writeNewValueToUserCredits(TeltevikPrivateConfig.getInstance().creditsStoreInitialCredits);
		}

		// The default matters only if the write above did not land; otherwise the stored value is
		// returned.
		return preferences.getInt(KEY_STORE_CREDITS, TeltevikPrivateConfig.getInstance().creditsStoreInitialCredits);
	}

	@SuppressLint("NewApi")
	private static void populateUnlockedIds() {
		SharedPreferences preferences = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
		Set<String> unlockedSet = null;

		// Only logs. A missing key yields an empty set below.
		if (!preferences.contains(KEY_UNLOCKED_ICONS)) {
			Log.i(TAG, "Shared perfs do not contain a value for unlocked icons, so no locked icon will be unlocked");
		}

		if (Utils.isAndroidVersionAtLeast(11)) {
			try {
				unlockedSet = preferences.getStringSet(KEY_UNLOCKED_ICONS, EMPTY_UNLOCKED_ICONS);
			} catch (ClassCastException cce) {

				// user upgraded his API to version > 10, so have to convert
				// a string to a set (sets api available only since API 11 and up)
				Log.i(TAG, "Unlocked icons key doesn't contain a set, so user probably upgraded android version. Converting to a set");
				// A value stored as a string before API 11 makes getStringSet throw. It is read as
				// a delimited string and rewritten as a set, so this conversion runs once.
				String asString = preferences.getString(KEY_UNLOCKED_ICONS, "");
				unlockedSet = convertIdsStringToSet(asString);
				Editor editor = preferences.edit();
				editor.putStringSet(KEY_UNLOCKED_ICONS, unlockedSet);
				editor.commit();

			}

		} else {
			// get string of id;;id;;id;;... and convert to set
			String asString = preferences.getString(KEY_UNLOCKED_ICONS, "");
			unlockedSet = convertIdsStringToSet(asString);
		}

		// Rebuilt from scratch. A stored value matching an old file name is replaced by its id;
		// any other value is kept as is.
		sUnlockedIds = new HashSet<String>();
		for (String setValue : unlockedSet) {
			String newId = sOldPathsToIds.get(setValue);
			if (newId == null) {
				sUnlockedIds.add(setValue); // old value not found
			} else {
				sUnlockedIds.add(newId);
			}
		}

	}

	private static Set<String> convertIdsStringToSet(String idsAsString) {

		// split drops trailing empty items, so "12;;34;;" gives {"12", "34"}.
		String[] items = idsAsString.split(IDS_DIVIDER);
		HashSet<String> itemsAsSet = new HashSet<String>();

		if (items.length > 0) {
			itemsAsSet.addAll(Arrays.asList(items));
		} else {
			Log.w(false, TAG, "No ids to extract from ids string:" + idsAsString);
		}

		return itemsAsSet;
	}

	private static String convertSetToIdsString(HashSet<String> idsAsSet) {
		// Every id is followed by the divider, in set iteration order: {"12", "34"} can become
		// "12;;34;;". A null or empty set gives "".
		StringBuilder idsAsStringBuilder = new StringBuilder("");

		if ((idsAsSet == null) || (idsAsSet.isEmpty())) {
			Log.w(false, TAG, "No ids to convert to string:" + idsAsSet);
		} else {
			for (String idAsString : idsAsSet) {
				idsAsStringBuilder.append(idAsString);
				idsAsStringBuilder.append(IDS_DIVIDER);
			}
		}

		return idsAsStringBuilder.toString();
	}
}
