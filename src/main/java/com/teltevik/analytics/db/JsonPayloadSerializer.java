package com.teltevik.analytics.db;

import com.teltevik.analytics.models.BasePayload;

/**
 * Turns a payload into the JSON text that is queued and sent.
 */
public class JsonPayloadSerializer {

    public String serialize(BasePayload payload) {
        return payload.toString();
    }
}
