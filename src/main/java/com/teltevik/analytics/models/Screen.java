/*
 * A "screen" payload: the screen name and its properties beside type, timestamp and meta_data.
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Screen extends BasePayload {

    public Screen(String name, EventProperties properties, Calendar timestamp, Context metaData) {
        super("screen", timestamp, metaData);
        put("name", name);
        put("properties", properties);
    }
}
