package com.teltevik;

import android.graphics.Point;
import android.text.Spannable;
import android.view.View;

/**
 * Implemented by views that show Teltevik text; it gives spans access to the text, the view and the
 * image spans container.
 */
public interface ITeltevikTextContainer {

    /**
     * Return the dynamic image spans container.
     */
    public TeltevikDynamicImageSpansContainer getDynamicImageSpansContainer();

    /**
     * Return the text.
     */
    public Spannable getText();


    /**
     * Get the point of a position in the text.
     */
    public Point getPointOfPositionInText(int offset, boolean trailing);

    /**
     * Get the current view
     */
    public View getView();

    /**
     * Get the IIconInfoDisplayer
     */
    public IIconInfoDisplayer getIconInfoDisplayer();


    /**
     * Adds back the text watchers.
     */
    public void addBackTheTextWatchers();
    
    /**
     * Counterpart of addBackTheTextWatchers.
     */
    public void removeTextWatchers();
    
    /**
     * Callbacks reporting the outcome of loading an image for a span.
     */
    public void onErrorLoadingImage();
    
    public void onLoadedImageSuccessfuly();

    /**
     * Registers a SetTextListener that will be notified when a setText occurs .
     */
    public void registerSetTextListener(TeltevikMessageListViewItemWrapperLayout.OnSetTextListener listener);

    /**
     * Unregisters the SetTextListener indicated by the input params.
     */
    public void unregisterSetTextListener(TeltevikMessageListViewItemWrapperLayout.OnSetTextListener listener);
}
