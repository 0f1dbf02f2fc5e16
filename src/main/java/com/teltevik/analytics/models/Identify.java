/*
 * An "identify" payload: the user id under "user_id" and its traits under "traits".
 */
package com.teltevik.analytics.models;

import java.util.Calendar;

public class Identify extends BasePayload {

    public Identify(String userId, Traits traits, Calendar timestamp, Context metaData) {
        super("identify", timestamp, metaData);
        put("user_id", userId);
        put("traits", traits);
    }
}
