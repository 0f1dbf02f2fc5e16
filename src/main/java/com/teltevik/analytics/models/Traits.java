/*
 * Free-form user traits, nested under "traits" in an identify payload.
 */
package com.teltevik.analytics.models;

public class Traits extends EasyJSONObject {
}
