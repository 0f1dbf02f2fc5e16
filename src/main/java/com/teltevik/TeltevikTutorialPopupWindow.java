/*
 * A PopupWindow that only passes content view, size and focusability to the platform constructor,
 * adding no behaviour.
 */
package com.teltevik;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

@SuppressLint("ViewConstructor")
public class TeltevikTutorialPopupWindow extends PopupWindow {

	public TeltevikTutorialPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);

	}
}
