/*
 * Reports one "screen"/"popup" analytics event that summarizes a contextual popup from its state
 * holder: page position, reveal-more state, asset types, entry and exit methods, neighbouring
 * screens, origin, open duration and phrase. reportScreenEvent builds the properties in one pass,
 * adds content ids grouped by provider through addProviderToContentIds, and hands everything with
 * a UTC timestamp to TeltevikAnalyticsReporter.track. Unlike contextual events, no verbosity check
 * is applied here.
 */
package com.teltevik.analytics;

import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.analytics.models.EventProperties;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.quick.action.ContextualPopupStateHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

public class ContextualPopupStateReporter {
    public static void reportScreenEvent(final ContextualPopupStateHolder holder) {
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final EventProperties properties = new EventProperties();
        properties.put("category", "screen");
        properties.put("action", "popup");
        properties.put("message_id", holder.messageId);
        properties.put("page_index", holder.pageIndex);
        properties.put("page_index_out_of", holder.totalPages);
        properties.put("state", holder.isInRevealMoreState ? "reveal more" : "regular");
        properties.put("asset_types", ContextualPopupStateHolder.getAsJsonArray(holder.currentAssetTypes));
        properties.put("content_lines", holder.contentLines);
        properties.put("entry_method", holder.entryMethod);
        properties.put("exit_method", holder.exitMethod);

        // previousScreen and nextScreen are dereferenced directly, so they must be non-null; an
        // empty string means there is no neighbouring screen, and the key is left out.
        if (holder.previousScreen.length() > 0)
            properties.put("previous_screen", holder.previousScreen);
        if (holder.nextScreen.length() > 0)
            properties.put("next_screen", holder.nextScreen);

        properties.put("popup_origin", holder.popupOrigin.getStringRepresentation());
        // The open duration is the difference of two holder timestamps. For example, an open start
        // of 1000 and a close of 3500 give 2500, in whatever unit the holder records.
        properties.put("time_open", holder.screenCloseTime - holder.screenOpenStartTime);
        properties.put("phrase_guid", holder.suggestionSpanId);
        properties.put("phrase", holder.phraseName);

        addProviderToContentIds(holder, properties);

        TeltevikAnalyticsReporter.track(properties, now);
    }

    /**
     * Groups popup asset ids by provider. For example, assets from providers X, Y and X with ids
     * 1, 2 and 3 give {"x":["1","3"],"y":["2"]}.
     */
    private static void addProviderToContentIds(ContextualPopupStateHolder holder, EventProperties props) {
        // With no popup assets, content_ids is left out entirely.
        if (holder.popupAssetInfos == null || holder.popupAssetInfos.isEmpty())
            return;

        EasyJSONObject contentIds = new EasyJSONObject();
        Map<String, ArrayList<String>> perProviderAssets = new HashMap<String, ArrayList<String>>();
        for(TeltevikAssetInfoBase assetInfo : holder.popupAssetInfos) {
            // The lower-cased provider name is the grouping key, so provider names that differ
            // only in case share one list.
            String assetProvider = assetInfo.getAssetProvider().toString().toLowerCase();

            if (!perProviderAssets.containsKey(assetProvider)) {
                perProviderAssets.put(assetProvider, new ArrayList<String>());
            }

            ArrayList<String> assetIds = perProviderAssets.get(assetProvider);
            // Ids keep the popup's order within each provider, and duplicate ids are kept.
            assetIds.add(assetInfo.getId().id);
        }

        // HashMap iteration order is unspecified, so the provider keys in content_ids follow no
        // fixed order.
        for(Map.Entry<String, ArrayList<String>> entry : perProviderAssets.entrySet()) {
            contentIds.put(entry.getKey(), new JSONArray(entry.getValue()));
        }

        props.put("content_ids", contentIds);
    }
}
