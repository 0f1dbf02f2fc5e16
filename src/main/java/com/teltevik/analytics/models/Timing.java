/*
 * A "timing" payload: elapsed, stored as a long, and its properties beside the base fields.
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Timing extends BasePayload {

    public Timing(long elapsed, EventProperties properties, Calendar timestamp, Context metaData) {
        super("timing", timestamp, metaData);
        put("elapsed", elapsed);
        put("properties", properties);
    }
}
