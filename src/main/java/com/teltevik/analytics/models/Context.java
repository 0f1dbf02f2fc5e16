package com.teltevik.analytics.models;

import org.json.JSONObject;

/**
 * A group of values sent with an event: its meta data or its data context.
 */
public class Context extends EasyJSONObject {

    public Context() {
    }

    public Context(JSONObject source) {
        super(source);
    }
}
