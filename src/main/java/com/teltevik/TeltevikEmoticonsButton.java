/*
 * A plain ImageButton with the three standard constructors. Its only change is an empty
 * setOnClickListener override, so a listener passed to it is never stored or called.
 */
package com.teltevik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class TeltevikEmoticonsButton extends ImageButton {

	public TeltevikEmoticonsButton(Context context)
	{
		this(context, null);
	}
	
	public TeltevikEmoticonsButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TeltevikEmoticonsButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// Click listeners set from outside are ignored
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
	}
}
