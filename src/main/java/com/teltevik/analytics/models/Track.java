/*
 * A "track" payload: properties, plus a separate data context under "data", beside the base
 * fields.
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Track extends BasePayload {

    public Track(EventProperties properties, Calendar timestamp, Context metaData, Context data) {
        super("track", timestamp, metaData);
        put("properties", properties);
        put("data", data);
    }
}
