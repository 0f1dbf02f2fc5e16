/*
 * Stand-in for the error-reporting client library. It sends nothing anywhere: it keeps and logs
 * what the SDK hands it, so a run can see the calls.
 */
package com.teltevik.bugsnag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values sent with an error report.
 */
public class MetaData {

    public final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void addToTab(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
