/*
 * An ImageView with the standard constructors. Inside a layout editor, where isInEditMode is true,
 * the constructors set the teltevik_ebp_icons_button drawable; the one-argument constructor gets
 * this by delegating to the two-argument one.
 */
package com.teltevik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TeltevikEmoticonsOnDemandButton extends ImageView {

	public TeltevikEmoticonsOnDemandButton(Context context) {
		this(context, null);
	}
	
	public TeltevikEmoticonsOnDemandButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Show the button image in the layout editor
		if (isInEditMode()) {
			setImageResource(R.drawable.teltevik_ebp_icons_button);
		}
	}
	
	public TeltevikEmoticonsOnDemandButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode()) {
			setImageResource(R.drawable.teltevik_ebp_icons_button);
		}
	}
}
