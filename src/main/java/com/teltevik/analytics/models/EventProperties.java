/*
 * Free-form properties nested under "properties" in several payload kinds.
 */
package com.teltevik.analytics.models;

public class EventProperties extends EasyJSONObject {
}
