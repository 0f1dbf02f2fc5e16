/*
 * Lazily created singleton that holds one instance of each parser; provide returns the first one
 * whose canParse accepts the set, or null if none does.
 */
package com.teltevik.service.configuration;

import com.teltevik.service.configuration.onDemand.OnDemandFileParser;

import java.util.ArrayList;
import java.util.List;

public class TeltevikFileParserProvider {
    private static TeltevikFileParserProvider instance;

    /**
     * Order matters: if two parsers accept the same type, the one added earlier wins.
     */
    private List<BaseTeltevikFileParser> parsers = new ArrayList<>();
    private TeltevikFileParserProvider(){
        parsers.add(new EmoticonsConfigurationFileParser());
        parsers.add(new EmoticonsFileParser());
        parsers.add(new AnimationsFileParser());
        parsers.add(new GeneralConfigurationParser());
        parsers.add(new OnDemandFileParser());
        parsers.add(new PlacesFileParser());
        parsers.add(new CommercialPhrasesParser());
    }

    public static TeltevikFileParserProvider getInstance() {
        // Builds the provider on the first call and returns the same instance afterwards.
        if(instance == null){
            instance = new TeltevikFileParserProvider();
        }
        return instance;
    }

    public BaseTeltevikFileParser provide(TeltevikConfigurationSet set){
        BaseTeltevikFileParser parser = null;

        for(BaseTeltevikFileParser bcp : parsers){
            if(bcp.canParse(set)){
                parser = bcp;
                break;
            }
        }

        return parser;
    }

}
