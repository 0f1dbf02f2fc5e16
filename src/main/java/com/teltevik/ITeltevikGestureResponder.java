package com.teltevik;

import android.view.MotionEvent;

/**
 * The super call lets touch handling reach the default behaviour without re-entering the
 * overriding method.
 */
interface ITeltevikGestureResponder {
	/**
	 * Calls the super portion of the onTouchEvent.
	 * @param event - A {@link MotionEvent}.
	 * @return {@code true} if the event was consumed.
	 */
	public boolean callSuperOnTouchEvent(MotionEvent event);
	/**
	 * Treats the {@link MotionEvent} that resulted in a single tap.
	 * @param event - A {@link MotionEvent}.
	 */
	public void onSingleTap(MotionEvent event);
}
