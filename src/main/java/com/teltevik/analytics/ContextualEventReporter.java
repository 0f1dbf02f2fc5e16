/*
 * Builds one analytics track event for each contextual phrase action. reportContextualEvent starts
 * with category "contextual" and the action's report name. It then asks a set of stateless
 * predicates, each keyed only on the action, which optional property groups to add: message id,
 * phrase, index, assets, language, interaction details, place data and phrase guid. Finally it
 * hands the properties and a UTC timestamp to TeltevikAnalyticsReporter.track. All data comes from
 * the passed ContextualEventData.
 */
package com.teltevik.analytics;

import com.teltevik.ITeltevikReplacementSpan;
import com.teltevik.analytics.models.EasyJSONObject;
import com.teltevik.analytics.models.EventProperties;
import com.teltevik.analytics.utils.ContextualEventData;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikPlaceAssetInfo;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.quick.action.ContextualPopupStateHolder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ContextualEventReporter {
    /**
     * Actions whose events carry message_id. sentExternalContent is in this list but in none of
     * the other groups except the index group.
     */
    private static final List<AnalyticsReporter.PhrasesEventAction> requiredMessageIdEvents = Arrays.asList(
            AnalyticsReporter.PhrasesEventAction.suggested,
            AnalyticsReporter.PhrasesEventAction.tapped,
            AnalyticsReporter.PhrasesEventAction.selected,
            AnalyticsReporter.PhrasesEventAction.sent,
            AnalyticsReporter.PhrasesEventAction.sentExternalContent);

    /**
     * Worked example: for sent the event gets message_id, phrase and part_to_replace (if phrase is
     * non-null), index_in_message, phrase_language, the interaction fields, place data and
     * phrase_guid, but no assets. For tapped it gets message_id, phrase, assets (without
     * assets_seen), phrase_language and phrase_guid, but no index. For sentExternalContent it gets
     * only message_id, index_in_message and phrase.
     */
    public static void reportContextualEvent(final ContextualEventData contextualEventData) {
        // Verbosity is compared by enum ordinal, so any level declared after Info drops every
        // contextual event, while Info and earlier levels let it through.
        if (TeltevikPrivateConfig.getInstance().analyticsEventsVerbosity.ordinal() > TeltevikConfiguration.Verbosity.Info.ordinal())
            return;

        // The timestamp is taken before any properties are built and is passed unchanged to track.
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final EventProperties properties = new EventProperties();
        properties.put("category", "contextual");
        properties.put("action", contextualEventData.action.getEventReportName());

        if (requiredMessageIdEvents.contains(contextualEventData.action)) {
            properties.put("message_id", contextualEventData.messageId);
        }

        // A null phrase skips both phrase fields here, but the language step below still writes
        // "unknown" for the phrase actions.
        if (contextualEventData.phrase != null) {
            properties.put("phrase", contextualEventData.phrase.getName());
            properties.put("part_to_replace", contextualEventData.phrase.getPartToReplace());
        }

        if (isReportIndexInMessageRequired(contextualEventData)) {
            properties.put("index_in_message", contextualEventData.indexInMessage);
        }

        if (isReportAssetsRequired(contextualEventData)) {
            addAssetsReportToProps(properties, contextualEventData);
        }

        if (isReportPhraseLanguageRequired(contextualEventData)) {
            addPhraseLanguageToProps(properties, contextualEventData);
        }

        if (isUserInteractedWithContentEvent(contextualEventData)) {
            addUserInteractionEventProperties(properties, contextualEventData);
        }

        if (shouldAddPlaceData(contextualEventData)) {
            addPlaceData(properties, contextualEventData);
        }

        if (shouldAddPhraseGuid(contextualEventData)) {
            addPhraseGuid(properties, contextualEventData);
        }

        // track hands these properties to the evaluator built in
        // TeltevikAnalyticsReporter.initialize, which moves category and action out of them into
        // the event data.
        TeltevikAnalyticsReporter.track(properties, now);
    }

    private static void addPhraseGuid(EventProperties props, ContextualEventData contextualEventData) {
        props.put("phrase_guid", contextualEventData.suggestionSpanInstanceId);
    }

    /**
     * This is the same four-action set as isReportPhraseLanguageRequired.
     */
    private static boolean shouldAddPhraseGuid(ContextualEventData contextualEventData) {
        return (contextualEventData.action == AnalyticsReporter.PhrasesEventAction.selected ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sent ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.suggested ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.tapped);
    }

    private static void addPlaceData(EventProperties props, ContextualEventData contextualEventData) {
        // With no icons, the event carries no place fields.
        if (contextualEventData.icons == null || contextualEventData.icons.length == 0) {
            return;
        }

        // Only the first icon is examined, so a non-place first icon means no place fields even if
        // a later icon is a place.
        TeltevikAssetInfoBase assetInfo = contextualEventData.icons[0];
        if (assetInfo == null || !(assetInfo instanceof TeltevikPlaceAssetInfo)) {
            return;
        }

        TeltevikPlaceAssetInfo placeAssetInfo = (TeltevikPlaceAssetInfo)assetInfo;
        props.put("place_name", placeAssetInfo.getName());
        props.put("place_address", placeAssetInfo.getAddress());
        // The coordinates are nested as one JSON object with latitude and longitude keys.
        props.put("place_geo_location", new EasyJSONObject(
                "latitude", placeAssetInfo.getLatitude(),
                "longitude", placeAssetInfo.getLongitude()));
        props.put("category", placeAssetInfo.getCategory());
    }

    private static boolean shouldAddPlaceData(ContextualEventData contextualEventData) {
        return (contextualEventData.action == AnalyticsReporter.PhrasesEventAction.selected ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sent);
    }

    private static void addPhraseLanguageToProps(final EventProperties props, final ContextualEventData contextualEventData) {
        // This runs only for the four phrase actions, so a missing phrase still yields the key,
        // with the placeholder "unknown".
        props.put("phrase_language", contextualEventData.phrase == null ? "unknown" : contextualEventData.phrase.getLanguage());
    }

    private static void addUserInteractionEventProperties(final EventProperties props, final ContextualEventData contextualEventData) {
        TeltevikAssetInfoBase[] assetInfos = contextualEventData.icons;
        // Only the first icon describes the content the user acted on; with a null or empty icons
        // array, none of these fields are written.
        if (assetInfos != null && assetInfos.length > 0) {
            TeltevikAssetInfoBase assetInfoBase = assetInfos[0];
            // Adds asset_type and provider_name taken from the asset's id.
            EventReporterCommonMedhods.addAssetTypeAndProvider(assetInfoBase.getId(), props);
            props.put("content_id", assetInfoBase.getId().id);
            // This is true only when the icon came from the automatic contextual popup.
            // imageSpanMetadata is dereferenced directly, so it must be set whenever icons is
            // non-empty for selected or sent.
            props.put("from_auto_popup", contextualEventData.imageSpanMetadata.iconSelectionOrigin == ITeltevikReplacementSpan.IconSelectionOrigin.ContextualAuto);
            props.put("from_reveal_more", contextualEventData.isFromRevealMore());
            // These are the content position and page position, each paired with its total, as
            // held in the event data.
            props.put("content_index", contextualEventData.position);
            props.put("content_index_out_of", contextualEventData.positionOutOf);
            props.put("page_index", contextualEventData.pageNumber);
            props.put("page_index_out_of", contextualEventData.pageOutOf);
        }
    }

    /**
     * These are the actions where the user acted on a specific piece of content.
     */
    private static boolean isUserInteractedWithContentEvent(final ContextualEventData contextualEventData) {
        return contextualEventData.action == AnalyticsReporter.PhrasesEventAction.selected ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sent;
    }

    /**
     * These are the actions that report which asset types the phrase offers.
     */
    private static boolean isReportAssetsRequired(final ContextualEventData contextualEventData) {
        return contextualEventData.action == AnalyticsReporter.PhrasesEventAction.suggested ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.tapped;
    }

    private static boolean isReportPhraseLanguageRequired(final ContextualEventData contextualEventData) {
        return contextualEventData.action == AnalyticsReporter.PhrasesEventAction.selected ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sent ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.suggested ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.tapped;
    }

    /**
     * Index in message applies to suggested, sent and sentExternalContent, but not to tapped or
     * selected.
     */
    private static boolean isReportIndexInMessageRequired(final ContextualEventData contextualEventData) {
        return contextualEventData.action == AnalyticsReporter.PhrasesEventAction.suggested ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sent ||
                contextualEventData.action == AnalyticsReporter.PhrasesEventAction.sentExternalContent;
    }

    private static void addAssetsReportToProps(final EventProperties props, final ContextualEventData contextualEventData) {
        props.put("assets", ContextualPopupStateHolder.getAsJsonArray(contextualEventData.availableAssetTypesForPhrase));
        // Only suggested also reports the asset types already seen; tapped gets the assets list
        // alone.
        if (contextualEventData.action == AnalyticsReporter.PhrasesEventAction.suggested) {
            props.put("assets_seen", ContextualPopupStateHolder.getAsJsonArray(contextualEventData.assetTypesSeenForPhrase));
        }
    }

}
