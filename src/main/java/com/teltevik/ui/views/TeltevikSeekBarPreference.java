package com.teltevik.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.ui.TeltevikUiUtil;

/**
 * A seek bar {@link Preference} for choosing the emoticon size.
 */
public class TeltevikSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Per-class log tag, so subclasses log under their own name.
     */
    private final String tag = getClass().getName();
    
    /**
     * Namespace of the custom "min" and "interval" attributes; "max" comes from the Android
     * namespace.
     */
    private static final String APPLICATIONNS = "http://teltevik.com";
    
    private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
    
    /**
     * Used when no valid default is given in XML.
     */
    private static final int DEFAULT_VALUE = 60;
    
    /** The seek bar.*/
    private SeekBar mSeekBar;
    
    /** The max value.*/
    private int mMaxValue = 80;
    
    /** The min value.*/
    private int mMinValue = 20;
    
    /** The interval.*/
    private int mInterval = 1;
    
    /** The current value.*/
    private int mCurrentValue;
    

	/** The emoticon size indicator (a view who's size changes by the seek bar's progress).
	 * This represents the size to which the emoticon is scaled.
	 */
	private ImageView mEmoticonSizeIndicatorImage;

    public TeltevikSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreference(context, attrs);
    }

     
    public TeltevikSeekBarPreference(Context context, AttributeSet attrs) { 
        super(context,attrs); 
        initPreference(context,attrs);
    }
    
    /**
     * Gets the persisted value.
     *
     * @return the persisted value
     */
    public int getPersistedValue() { 
        // 60 matches DEFAULT_VALUE and is returned when nothing has been persisted yet.
        return getPersistedInt(60);
    }


    /**
     * Inits the preference.
     *
     * @param context the context
     * @param attrs the attributes
     */
    private void initPreference(Context context,AttributeSet attrs) {
        setValuesFromXml(attrs);
        // The SeekBar gets the same attributes, then setMax below replaces its range.
        mSeekBar = new SeekBar(context,attrs);
        // Progress runs from 0 to max - min; with defaults 80 and 20 that is 0..60, and progress p
        // means value 20 + p.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        setWidgetLayoutResource(R.layout.teltevik_seek_bar_preference);
    }

    /**
     * Sets the values from xml.
     *
     * @param attrs the new values from xml
     */
    private void setValuesFromXml(AttributeSet attrs) {
        mMaxValue = attrs.getAttributeIntValue(ANDROIDNS, "max", 80);
        mMinValue = attrs.getAttributeIntValue(APPLICATIONNS, "min",20);
        try {
            String newInterval = attrs.getAttributeValue(APPLICATIONNS, "interval");
            if (newInterval != null) {
                // A value that is not an integer is logged and the interval stays 1.
                mInterval = Integer.parseInt(newInterval);
            }
        }
        catch (Exception e) {
            Log.e(true, tag, "Invalid interval value", e);
        } 
    }


    /* (non-Javadoc)
     * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
     */
    protected View onCreateView(ViewGroup parent) {
        View view = null;
        try {
            view = super.onCreateView(parent);
            
            // Requires the inflated preference layout to have a LinearLayout root; otherwise null
            // is returned.
            final LinearLayout layout = (LinearLayout)view;
            layout.setOrientation(LinearLayout.VERTICAL);
        }
        catch (Exception e) {
	        Log.e(true, tag, "Caught exception at onCreateView in TeltevikSeekbarPrefernce", e);
	        view = null;
        }
        
        return view;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override 
    public void onBindView(View view) { 
        super.onBindView(view);

        
        try {
        	
        	// move our seekbar to the new view we've been given
            final ViewParent oldContainer = mSeekBar.getParent();
            final ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.seekBarPrefBarContainer);
            
            if (oldContainer != newContainer)
            {
                // remove the seekbar from the old view
                if (oldContainer != null) {
                    ((ViewGroup)oldContainer).removeView(mSeekBar);
                }
                // remove the existing seekbar (there may not be one) and add ours
                newContainer.removeAllViews();
            	
                newContainer.addView(mSeekBar, ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }
        }
        catch(Exception ex) {
        	// A missing container ends up here; the rest of the binding still runs.
        	Log.e(true, tag, "Error binding view: " + ex.toString());
        }
            
        //if dependency is false from the beginning, disable the seek bar
        if (view != null && !view.isEnabled()) {
           mSeekBar.setEnabled(false);
        }
        updateView(view);
    }

    /**
     * Update the view based on persisted data.
     *
     * @param view the view
     */
    protected void updateView(View view) {

        try {
            // E.g. value 60 with min 20 gives progress 40.
            final int relativeValue = mCurrentValue - mMinValue;
            mEmoticonSizeIndicatorImage = (ImageView)view.findViewById(R.id.emoticon_seek_bar_indication);
            mSeekBar.setProgress(relativeValue);
            // Called explicitly because setProgress does not notify when progress is unchanged;
            // this sizes the indicator and persists the value on every bind.
            onProgressChanged(mSeekBar, relativeValue, false);
        } 
        catch (Exception e) {
            Log.e(true, tag, "Error updating seek bar preference", e);
        }

    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override 
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)    {
        // newValue is the offset from mMinValue, not the absolute value.
        int newAbsoluteValue = mMinValue + newValue;

        if (mInterval != 1 && newAbsoluteValue % mInterval != 0) {
        	// Rounds to the nearest multiple of the interval: interval 5 turns 42 into 40 and 43
        	// into 45; interval 4 turns 42 (10.5) into 44.
        	newAbsoluteValue = Math.round( ( (float)newAbsoluteValue / mInterval) )
                    * mInterval;
        } 

        if(newAbsoluteValue > mMaxValue) {
        	newAbsoluteValue = mMaxValue;
        } 
        else if (newAbsoluteValue < mMinValue) {
        	newAbsoluteValue = mMinValue;
        } 

        // if the change is rejected, restore the progress; otherwise store it
        if(!callChangeListener(newAbsoluteValue)) {
           // Rejected change: the thumb returns to the last accepted value.
           seek.setProgress(mCurrentValue - mMinValue);
        } 
        else {
        	mCurrentValue = newAbsoluteValue;
        	setImageIndicatorSize(mCurrentValue);
            persistInt(newAbsoluteValue);
        }
        
    }

    /**
     * Sets the emoticon size based on the input progress value.
     *
     * @param value the new image indicator size
     */
    private void setImageIndicatorSize(int value)
    {
    	if(mEmoticonSizeIndicatorImage != null) {
			// The value is treated as a size in dips and converted before being applied to the
			// layout params.
			final int actualSize = (TeltevikUiUtil.convertDipsToPixels(value));
		
			// set new emoticon size for indicator
			
			mEmoticonSizeIndicatorImage.getLayoutParams().width = actualSize;
			// Width and height are equal, so the indicator stays square.
			mEmoticonSizeIndicatorImage.getLayoutParams().height = actualSize;
			
			Log.d("setImageIndicatorSize", "new size: " + value);
			
			// force size update
			mEmoticonSizeIndicatorImage.requestLayout();
    	}
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override 
    public void onStartTrackingTouch(SeekBar seek) {}

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override 
    public void onStopTrackingTouch(SeekBar seek) {}

    @Override 
    protected Object onGetDefaultValue(TypedArray ta, int index) { 
        // Value of android:defaultValue, or 60 when it is missing.
        int defaultValue = ta.getInt(index, DEFAULT_VALUE);
        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue) {
        	// Falls back to the current field, which is still 0 if no value has been set yet.
        	mCurrentValue = getPersistedInt(mCurrentValue);
        }
        else {
            int temp = 0;
            try {
                // A default that is not an Integer falls back to DEFAULT_VALUE.
                temp = (Integer)defaultValue;
            }
            catch(Exception ex) {
            	Log.e(true, tag, "Invalid default value: " + defaultValue.toString() );
                temp = DEFAULT_VALUE;
            }
            persistInt(temp);
            mCurrentValue = temp;
        }
    } 

    @Override 
    public void setEnabled(boolean enabled) { 
        super.setEnabled(enabled);
        // Keeps the seek bar's enabled state in step with the preference.
        mSeekBar.setEnabled(enabled);
    }


    /* (non-Javadoc)
     * @see android.preference.Preference#onDependencyChanged(android.preference.Preference, boolean)
     */
    @Override 
    public void onDependencyChanged(Preference dependency, boolean disableDependent) { 
        super.onDependencyChanged(dependency, disableDependent);
        if (mSeekBar != null)
            mSeekBar.setEnabled(!disableDependent);
    }
}
