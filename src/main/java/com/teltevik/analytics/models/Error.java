/*
 * An "error" payload with its level and properties; TeltevikAnalyticsService compares a payload's
 * type against TYPE to choose its queue table.
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

/**
 * Queued apart from the other events (see TeltevikAnalyticsService).
 */
public class Error extends BasePayload {

    public static final String TYPE = "error";

    public Error(String level, EventProperties properties, Calendar timestamp, Context metaData) {
        super(TYPE, timestamp, metaData);
        put("level", level);
        put("properties", properties);
    }
}
