package com.teltevik.analytics.models;

import java.util.Calendar;

/**
 * One event as it is queued and sent: {"type", "timestamp", "meta_data", ...} plus the fields of
 * its kind.
 */
public abstract class BasePayload extends EasyJSONObject {

    public static final String TYPE_KEY = "type";

    protected BasePayload(String type, Calendar timestamp, Context metaData) {
        put(TYPE_KEY, type);
        put("timestamp", timestamp);
        put("meta_data", metaData);
    }
}
