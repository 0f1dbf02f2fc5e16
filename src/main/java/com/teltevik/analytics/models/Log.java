/*
 * A "log" payload whose only field of its own is "properties".
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Log extends BasePayload {

    public Log(EventProperties properties, Calendar timestamp, Context metaData) {
        super("log", timestamp, metaData);
        put("properties", properties);
    }
}
