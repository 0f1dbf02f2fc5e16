package com.teltevik.analytics;

import android.content.Context;
import android.content.Intent;

import com.teltevik.analytics.db.JsonPayloadSerializer;
import com.teltevik.analytics.info.EventMetaDataCreator;
import com.teltevik.analytics.models.Alias;
import com.teltevik.analytics.models.BasePayload;
import com.teltevik.analytics.models.EventProperties;
import com.teltevik.analytics.models.Identify;
import com.teltevik.analytics.models.Log;
import com.teltevik.analytics.models.Screen;
import com.teltevik.analytics.models.Timing;
import com.teltevik.analytics.models.Track;
import com.teltevik.analytics.models.Traits;
import com.teltevik.analytics.service.TeltevikAnalyticsService;
import com.teltevik.analytics.stats.AnalyticsStatistics;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikPrivateConfig;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;

/**
 * Holds all the logic and data required for tracking analytics information.<br></br>
 * Class should not be used publicly.
 */
public class TeltevikAnalyticsReporter {

    /**
     * Hands the serialized payload to the analytics service to be enqueued
     * @param payload payload to send to server
     */
    private static void enqueue(final BasePayload payload) {
        // Printing is only a debug aid. A JSONException from toString(4) is caught, so the event
        // is still serialized and sent.
        try {
            if (TeltevikPrivateConfig.getInstance().printAnalyticsToLogs) {
                com.teltevik.Log.i(TAG, payload.toString(4));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // serializer and sContext are null until initialize() has run, so enqueue must not be
        // reached before it.
        final String serializedPayload = serializer.serialize(payload);

        // The payload reaches the service as the "event" string extra on an intent with action
        // "Enqueue". Both names must match what the service reads.
        Intent intent = new Intent(sContext, TeltevikAnalyticsService.class);
        intent.setAction("Enqueue");
        intent.putExtra("event", serializedPayload);
        sContext.startService(intent);
    }

    /**
     * Generates a unique session id that will be used for all events throughout the session
     */
    static void startNewSession() {
        // When analytics is disabled no id is made, so sessionId keeps its previous value. That
        // value is null if no session was ever started.
        if (!TeltevikPrivateConfig.getInstance().isAnalyticsDisabled()) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    /**
     * Returns the current session id
     * @return
     */
    static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the analytics statistics instance
     * @return
     */
    public static AnalyticsStatistics getStatistics() {
        return statistics;
    }

    /**
     * Initializes an instance of the TeltevikAnalyticsReporter field and all required sub-fields.
     * @param context
     */
    static void initialize(Context context) {
        // Only the first call has effect. Later calls keep the first context even if another one
        // is passed.
        if (!initialized) {
            sContext = context;
            statistics = new AnalyticsStatistics();
            serializer = new JsonPayloadSerializer();
            dynamicPropertiesEvaluator = new DynamicPropertiesEvaluator() {

                @Override
                public com.teltevik.analytics.models.Context getEventMetaDataProperties() {
                    // Metadata is built fresh for every event rather than cached.
                    return new com.teltevik.analytics.models.Context(EventMetaDataCreator.getInstance().create(sContext));
                }

                @Override
                public com.teltevik.analytics.models.Context getEventDataProperties(EventProperties eventProperties, Calendar timestamp) {
                    // Copies category and action into the data context before removing them from
                    // the caller's properties. Removing first would lose them. After this they
                    // travel only in the data context, next to timestamp and session_id.
                    com.teltevik.analytics.models.Context eventDataProperties = new com.teltevik.analytics.models.Context();
                    eventDataProperties.put("category", eventProperties.get("category"));
                    eventDataProperties.put("action", eventProperties.get("action"));
                    eventDataProperties.put("timestamp", timestamp);
                    eventDataProperties.put("session_id", getSessionId());

                    eventProperties.remove("category");
                    eventProperties.remove("action");
                    return eventDataProperties;
                }
            };

            // The session id is created once here. It stays null if analytics is disabled at this
            // moment.
            initialized = true;
            startNewSession();
        }
    }

    /**
     * Tracks identify information
     * @param userId a unique id that identifies the user
     * @param traits the traits that correspond with the supplied user id
     */
    static void identify(String userId, Traits traits, Calendar timestamp) {
        // A null or empty id throws before anything is built, so nothing is enqueued or counted.
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("analytics-android #identify must be initialized with a valid user id.");
        }

        // Every tracking method dereferences dynamicPropertiesEvaluator and so requires
        // initialize() first.
        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();
        if (traits == null) {
            traits = new Traits();
        }
        enqueue(new Identify(userId, traits, timestamp, eventMetaDataProperties));
        statistics.updateIdentifies(1.0d);
    }

    /**
     * Tracks events that are analytics events
     * @param eventProperties the properties sent along with the event
     */
    static void track(EventProperties eventProperties, Calendar timestamp) {
        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        if (eventProperties == null) {
            eventProperties = new EventProperties();
        }

        // Must run before the Track is built, because it strips category and action out of
        // eventProperties.
        com.teltevik.analytics.models.Context eventDataProperties = dynamicPropertiesEvaluator.getEventDataProperties(eventProperties, timestamp);

        enqueue(new Track(eventProperties, timestamp, eventMetaDataProperties, eventDataProperties));
        statistics.updateTracks(1.0);
    }

    /**
     * Logs a message to the Analytics service
     * @param eventProperties
     */
    static void trackLog(EventProperties eventProperties, Calendar timestamp) {
        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        if (eventProperties == null) {
            eventProperties = new EventProperties();
        }

        // Unlike track, logs keep category and action inside eventProperties and get no data
        // context or session_id.
        enqueue(new Log(eventProperties, timestamp, eventMetaDataProperties));
        // Logs and errors are counted as tracks in the statistics.
        statistics.updateTracks(1.0);
    }

    /**
     * Logs an error to the Analytics service
     * @param eventProperties
     */
    static void trackError(TeltevikConfiguration.Verbosity verbosity, EventProperties eventProperties, Calendar timestamp) {
        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        if (eventProperties == null) {
            eventProperties = new EventProperties();
        }

        // verbosity must be non-null; its toString() is the level that is sent.
        enqueue(new com.teltevik.analytics.models.Error(verbosity.toString(), eventProperties, timestamp, eventMetaDataProperties));
        statistics.updateTracks(1.0);
    }

    /**
     * Tracks screen information
     * @param name the name of the screen that was seen
     * @param eventProperties
     */
    static void screen(String name, EventProperties eventProperties, Calendar timestamp) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("analytics-android #screen must be initialized with a valid screen name.");
        }

        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        if (eventProperties == null) {
            eventProperties = new EventProperties();
        }
        enqueue(new Screen(name, eventProperties, timestamp, eventMetaDataProperties));
        statistics.updateScreens(1.0);
    }

    /**
     * Tracks timing information
     * @param elapsed
     * @param eventProperties
     */
    static void timing(long elapsed, EventProperties eventProperties, Calendar timestamp) {
        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        if (eventProperties == null) {
            eventProperties = new EventProperties();
        }

        // elapsed is passed on unchecked, and no range is enforced.
        enqueue(new Timing(elapsed, eventProperties, timestamp, eventMetaDataProperties));
            statistics.updateTiming(1.0);
    }

    /**
     * Logs aliases
     * @param fromId
     * @param toId
     */
    static void alias(String fromId, String toId, Calendar timestamp) {
        // Both ids must be non-empty. An invalid one throws before anything is enqueued or
        // counted.
        if (fromId == null || fromId.length() == 0) {
            throw new IllegalArgumentException("analytics-android #alias must be initialized with a valid from id.");
        }
        if (toId == null || toId.length() == 0) {
            throw new IllegalArgumentException("analytics-android #alias must be initialized with a valid to id.");
        }

        com.teltevik.analytics.models.Context eventMetaDataProperties = dynamicPropertiesEvaluator.getEventMetaDataProperties();

        enqueue(new Alias(fromId, toId, timestamp, eventMetaDataProperties));
        statistics.updateAlias(1.0);
    }

    static boolean isInitialized() {
        return initialized;
    }

    private static DynamicPropertiesEvaluator dynamicPropertiesEvaluator;
    private static String sessionId;
    private static final String TAG = "TeltevikAnalyticsReporter";
    static Context sContext;

    /**
     * Holds statistics information for analytics events
     */
    private static AnalyticsStatistics statistics;

    /**
     * Serializes events to jsons that are handed to the analytics service
     */
    private static JsonPayloadSerializer serializer;

    private static boolean initialized;

}
