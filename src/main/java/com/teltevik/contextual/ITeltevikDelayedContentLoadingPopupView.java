package com.teltevik.contextual;

/**
 * Teltevik popup view that uses some kind of backing data, such that completing data insertion might
 * require more than data setting, e.g waiting for binding etc. This interface allows for
 * registering a single content loaded callback, called when content is loaded completely
 */
public interface ITeltevikDelayedContentLoadingPopupView {

    /**
     * -1 can never be a real pixel height, so it stays distinct from any actual height measurement
     * override.
     */
    int MEASURE_DEFAULT = -1;

    /**
     * Call on the content is loaded
     *
     * @param r Content loaded callback
     */
    public void setContentLoadedListener(Runnable r);

    /**
     * Should this view be loaded with delay
     *
     * @return True if this view should be loaded with delay false otherwise. Return true if you want to
     * the layout process to be posted on the message queue, instead of taking place immediately
     */
    boolean getDelayedLoading();

    /**
     * @return the height measurement override of this view
     */
    int getHeightMeasurementOverride();
}
