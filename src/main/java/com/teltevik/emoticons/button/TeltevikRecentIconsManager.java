/*
 * Keeps a most-recently-used list of asset ids for each asset type in memory, and mirrors each
 * list to shared preferences as one string. forceInit must run first: it stores the context and
 * loads every type's list into the static map. addRecentIcon, isEmpty and getRecentIcons all read
 * that map, so calling them earlier dereferences null. Each list is a Stack whose bottom is the
 * oldest entry and whose top is the newest, capped at maxIconsInRecentsTab. Every addition
 * rewrites that type's stored string at once.
 */
package com.teltevik.emoticons.button;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.teltevik.AssetType;
import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.AssetId;
import com.teltevik.data.AssetProvider;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Stack;

public class TeltevikRecentIconsManager {

    private static final String TAG = "TeltevikRecentIconsManager";

    private static final String RECENT_KEY_PREFIX = "com.teltevik.RECENT_";

    /**
     * Separates entries in the stored string, e.g. "a&2&pack;;b&2&pack".
     */
    private static final String IDS_DIVIDER = ";;";

    /**
     * Separates the id, provider code and pack name inside one entry.
     */
    private static final String PARTS_DIVIDER = "&";

    /**
     * Index 0 holds the oldest entry and the last index the newest.
     */
    private static Dictionary<AssetType, Stack<AssetId>> sRecentIconsByAssetType;

    private static Context sContext;

    /**
     * A repeated call is only warned about; it still reloads, replacing the in-memory lists with
     * the stored ones.
     */
    public static void forceInit(Context context) {
        if (sContext != null) {
            Log.w(true, TAG, "Calling init of " + TAG + " more than once");
        }

        sContext = context;

        populateRecentIds();
    }

    public static void addRecentIcon(AssetId assetId) {
        AssetType assetType = assetId.assetType;

        // Emoticons from the emoji provider are kept with the emoji recents, as Emoji ids (the type
        // they are read back with).
        if (assetType == AssetType.Emoticons && assetId.assetProvider == AssetProvider.Emoji) {
            // Rebuilt as a new id because the stack's remove relies on equality with ids of the
            // stored type.
            assetType = AssetType.Emoji;
            assetId = new AssetId(assetType, assetId.assetProvider, assetId.family, assetId.id);
        }

        // Add the asset to the recents
        Stack<AssetId> stack = sRecentIconsByAssetType.get(assetType);
        if (stack == null) {
            stack = new Stack<>();
            sRecentIconsByAssetType.put(assetType, stack);
        }

        // Removing an equal id before pushing moves a reused icon to the top without duplicating
        // it.
        stack.remove(assetId);
        stack.push(assetId);
        // Trims from the bottom, the oldest end. Example: with a cap of 3, [a,b,c] plus d becomes
        // [a,b,c,d] and then [b,c,d].
        while (stack.size() > TeltevikPrivateConfig.getInstance().maxIconsInRecentsTab) {
            stack.remove(0);
        }

        // Copied oldest-first, so the stored string reloads in the same stack order.
        LinkedHashSet<AssetId> set = new LinkedHashSet<>();
        for (int i = 0; i < stack.size(); i++) {
            set.add(stack.get(i));
        }

        SharedPreferences prefs = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES",
                Utils.getSharedPreferencesFlags());
        String stringFromSet = convertSetToIdsString(set);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getAssetTypeKeyForSharedPerfs(assetType), stringFromSet);
        // commit writes synchronously on every addition.
        editor.commit();
    }

    static boolean isEmpty(AssetType assetType) {
        Stack<AssetId> stack = sRecentIconsByAssetType.get(assetType);
        return stack == null || stack.isEmpty();
    }

    /**
     * Returns a copy, newest first: the stack [b,c,d] gives [d,c,b]. A missing or empty stack
     * gives a zero-length array, never null.
     */
    static AssetId[] getRecentIcons(AssetType assetType) {
        // Copy the recent icons, newest first
        Stack<AssetId> stack = sRecentIconsByAssetType.get(assetType);
        AssetId[] res;
        if (stack != null && stack.size() > 0) {
            res = new AssetId[stack.size()];
            int ndx = 0;
            for (int i = res.length - 1; i > -1; i--) {
                res[ndx++] = stack.get(i);
            }
        } else {
            res = new AssetId[0];
        }

        return res;
    }

    private static void populateRecentIds() {
        SharedPreferences prefs = sContext.getSharedPreferences("com.teltevik.SHARED_PREFERENCES", Utils.getSharedPreferencesFlags());
        // A stack is created for every asset type, even those with nothing stored.
        sRecentIconsByAssetType = new Hashtable<AssetType, Stack<AssetId>>();
        for (AssetType assetType : AssetType.values()) {
            Stack<AssetId> stack = new Stack<>();
            sRecentIconsByAssetType.put(assetType, stack);

            // A missing key reads as "", which leaves that type's stack empty.
            String recentIdsString = prefs.getString(getAssetTypeKeyForSharedPerfs(assetType), "");
            if (recentIdsString.length() > 0) {
                LinkedHashSet<AssetId> set = convertIdsStringToSet(recentIdsString, assetType);
                // The set keeps stored order (oldest first) and drops duplicate entries.
                stack.addAll(set);
            } else {
                Log.i(TAG, String.format(
                        "Shared preferences do not contain a value for recent %s, the recent %s tab will be empty", assetType.name(),
                        assetType.name()));
            }
        }

    }


    @NonNull
    private static String getAssetTypeKeyForSharedPerfs(AssetType assetType) {
        // For example, the type Emoji maps to "com.teltevik.RECENT_EMOJI". Locale.US keeps the
        // uppercasing independent of the device language.
        return RECENT_KEY_PREFIX + assetType.name().toUpperCase(Locale.US);
    }

    private static LinkedHashSet<AssetId> convertIdsStringToSet(String result, AssetType assetType) {
        String[] ids = result.split(IDS_DIVIDER);
        LinkedHashSet<AssetId> set = new LinkedHashSet<>();
        if (ids.length > 0) {
            for (String idString : ids) {
                String[] parts = idString.split(PARTS_DIVIDER);
                AssetProvider provider = null;
                String packName;
                String id = parts[0];
                // A single-part entry has only an id. It is accepted for Emoticons and Emoji
                // alone, with the provider inferred from the type and the pack named after that
                // provider.
                if (parts.length == 1) {
                    // Old sticker id
                    if (assetType == AssetType.Emoticons || assetType == AssetType.Emoji) {

                        if (assetType == AssetType.Emoticons) {
                            provider = AssetProvider.Teltevik;
                        } else {
                            provider = AssetProvider.Emoji;
                        }

                        packName = provider.name();
                    } else {
                        Log.e(true, TAG, "Illegal old asset type: " + assetType + ". idString: " + idString + ". ids: " + result);
                        continue;
                    }
                } else if (parts.length == 3) {
                    String providerCode = parts[1];
                    try {
                        // An unparsable code skips only this entry. An unknown code that yields no
                        // provider is caught by the check below.
                        provider = AssetProvider.getAssetProvider(Integer.parseInt(providerCode));
                    } catch (Throwable e) {
                        Log.e(true, TAG, "Unable to parse provider. Asset type: " + assetType + ". idString: " + idString + ". ids: "
                                + result, e);
                        continue;
                    }

                    packName = parts[2];
                } else {
                    Log.e(true, TAG, "Illegal parts length: " + parts.length + ". Asset type: " + assetType + ". idString: " + idString
                            + ". ids: " + result);
                    continue;
                }

                // Entries with an empty id or pack, or with no provider, are skipped rather than
                // failing the whole load.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(packName) || provider == null) {
                    Log.e(true, TAG, "Not all params are not empty. AssetProvider: " + provider + ". Asset type: " + assetType + ". Id: "
                            + id + ". Pack name: " + packName + ". idString: " + idString + ". ids: " + result);
                    continue;
                }

                AssetId assetId = new AssetId(assetType, provider, packName, id);
                set.add(assetId);
            }
        } else {
            Log.w(false, TAG, "No ids to extract from ids string:" + result + ". Asset type: " + assetType);
        }

        return set;
    }

    private static String convertSetToIdsString(LinkedHashSet<AssetId> ids) {
        StringBuilder str = new StringBuilder("");
        if (ids != null && !ids.isEmpty()) {
            for (AssetId id : ids) {
                str.append(id.id);
                str.append(PARTS_DIVIDER);
                str.append(Integer.toString(id.assetProvider.getProviderCode()));
                str.append(PARTS_DIVIDER);
                // Every written entry has three parts, and an empty pack becomes the provider
                // name, so reloading never hits the empty-pack check.
                str.append(TextUtils.isEmpty(id.family) ? id.assetProvider.name() : id.family); // If the pack name is empty, assign the provider to it.
                str.append(IDS_DIVIDER);
            }

            // Remove the dividers which is the last suffix for all ids
            str.delete(str.length() - IDS_DIVIDER.length(), str.length());
        } else {
            Log.w(false, TAG, "No ids to convert to string:" + ids);
        }

        return str.toString();
    }
}
