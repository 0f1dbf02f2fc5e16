/*
 * An "alias" payload holding the given from and to values beside the base fields.
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Alias extends BasePayload {

    public Alias(String from, String to, Calendar timestamp, Context metaData) {
        super("alias", timestamp, metaData);
        put("from", from);
        put("to", to);
    }
}
