/*
 * Data holder for the fields of a general configuration JSON file; no code shown here fills it.
 */
package com.teltevik.service.configuration;

import java.util.List;
import java.util.Map;

public class GeneralConfiguration {
    public String version;
    public String type;
    public String name;
    public String googleAnalyticsId;

    public String decoderCodepointsString;
    public Map<Integer, String> providerIdToName;

    public String analyticsEventsVerbosity;
    public String airbreakVerbosity;
    public List<String> AWInvisibleUnicodes;
    public List<String> languages;

}
