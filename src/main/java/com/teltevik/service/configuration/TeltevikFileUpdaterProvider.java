/*
 * Finds the updater class for a configuration set. A fixed list holding one instance per updater
 * type serves only as prototypes for canHandle. provide returns a new instance of the first
 * matching class, so each update gets its own parser field.
 */
package com.teltevik.service.configuration;

import com.teltevik.service.configuration.onDemand.OnDemandFileUpdater;

import java.util.ArrayList;
import java.util.List;

public class TeltevikFileUpdaterProvider {

    private static TeltevikFileUpdaterProvider instance;
    private List<TeltevikFileUpdater> updaters = new ArrayList<>();

    private TeltevikFileUpdaterProvider() {
        updaters.add(new GeneralConfigurationUpdater());
        updaters.add(new EmoticonsFileUpdater());
        updaters.add(new EmoticonsConfigurationFileUpdater());
        updaters.add(new AnimationsFileUpdater());
        updaters.add(new OnDemandFileUpdater());
        updaters.add(new PlacesFileUpdater());
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static TeltevikFileUpdaterProvider getInstance(){
        if (instance == null){
            instance = new TeltevikFileUpdaterProvider();
        }
        return instance;
    }

    public TeltevikFileUpdater provide(TeltevikConfigurationSet set){
        for (TeltevikFileUpdater fileUpdater : updaters) {
            if (fileUpdater.canHandle(set)) {
                try {
                    // Reflection needs an accessible no-argument constructor. If creation fails,
                    // the trace is printed and the search moves on, so null comes back when no
                    // updater matches or none can be created.
                    return fileUpdater.getClass().newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
