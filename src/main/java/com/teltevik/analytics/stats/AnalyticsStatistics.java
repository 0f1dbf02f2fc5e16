/*
 * Keeps five running totals as doubles, each raised by its own synchronized update method.
 * toString reads all five under the same lock and prints them in US format rounded to whole
 * numbers.
 */
package com.teltevik.analytics.stats;

import java.util.Locale;

/**
 * Counts the events handed to the analytics service, by kind.
 */
public class AnalyticsStatistics {

    private double identifies;
    private double tracks;
    private double screens;
    private double timings;
    private double aliases;

    /**
     * The value is added as given, so a negative value lowers the total.
     */
    public synchronized void updateIdentifies(double value) {
        identifies += value;
    }

    public synchronized void updateTracks(double value) {
        tracks += value;
    }

    public synchronized void updateScreens(double value) {
        screens += value;
    }

    public synchronized void updateTiming(double value) {
        timings += value;
    }

    public synchronized void updateAlias(double value) {
        aliases += value;
    }

    @Override
    public synchronized String toString() {
        // %.0f rounds half up, so a total of 2.5 prints as 3.
        return String.format(Locale.US, "identifies: %.0f, tracks: %.0f, screens: %.0f, timings: %.0f, aliases: %.0f",
                identifies, tracks, screens, timings, aliases);
    }
}
