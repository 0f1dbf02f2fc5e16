package com.teltevik.analytics;

import com.teltevik.analytics.models.EventProperties;

import java.util.Calendar;

/**
 * Interface to the classes which need to evaluate the analytics properties dynamically
 */
public interface DynamicPropertiesEvaluator {
    /**
     * This method is called when the dynamic properties should be evaluated when the user is using the library.
     * @return Dynamic Properties
     */
    com.teltevik.analytics.models.Context getEventMetaDataProperties();
    /**
     * Builds the event-data context from the properties and timestamp. Implementations may remove
     * entries from eventProperties.
     */
    com.teltevik.analytics.models.Context getEventDataProperties(EventProperties eventProperties, Calendar timestamp);
}
