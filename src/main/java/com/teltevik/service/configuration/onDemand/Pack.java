/*
 * Holds a pack's asset ids, order and provider; assets defaults to empty.
 */
package com.teltevik.service.configuration.onDemand;

import android.annotation.SuppressLint;

public class Pack {
    public String[] assets = new String[]{};
    public int order;
    public int provider;

    @SuppressLint("UseSparseArrays")
    public Pack() {
    }
}
