/*
 * Gson target for the commercial phrases file: a version string and a map from phrase text to its
 * property map.
 */
package com.teltevik.service.configuration;

import java.util.Map;

public class CommercialPhrases {
    public String version;
    public Map<String, Map<String, String>> phrases;
}
