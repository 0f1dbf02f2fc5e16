/*
 * Configuration type names, matched case-insensitively against a set's type by parsers and
 * updaters, plus a lookup from type to the local file names that hold it.
 */
package com.teltevik.service.configuration;

import java.util.HashMap;
import java.util.Map;

public class TeltevikConfigurationFilesNames {
    /**
     * These fields are public static and not final; the map below is keyed by their values as they
     * stood when the class was initialized.
     */
    public static String emoticons = "emoticons";
    public static String animations = "animations";
    public static String places = "places";
    public static String generalConfiguration = "general_configuration";
    public static String emoticonConfiguration = "emoticon_configuration";
    public static String onDemandConfiguration = "onDemand_configuration";
    public static String commercialPhrases = "commercial_phrases";


    /**
     * Emoticons maps to two files; types without an entry, such as animations and
     * commercial_phrases, return null from get.
     */
    public static Map<String, String[]> configTypeToLocalFileName;
    static {
        configTypeToLocalFileName = new HashMap<String,String[]>();
        configTypeToLocalFileName.put(generalConfiguration, new String[]{"teltevik_general_config"});
        configTypeToLocalFileName.put(emoticonConfiguration, new String[]{"teltevik_emoticons_config"});
        configTypeToLocalFileName.put(emoticons, new String[]{"teltevik_emoticons_english","teltevik_emoticons_general"});
        configTypeToLocalFileName.put(onDemandConfiguration, new String[]{"teltevik_on_demand_config"});
        configTypeToLocalFileName.put(places, new String[]{"teltevik_places_english"});
    }
}
