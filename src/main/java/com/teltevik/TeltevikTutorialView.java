/*
 * Draws an overlay in which an oval around a target rectangle is cleared to transparent. When the
 * host package name starts with a fixed prefix, a second oval near the top-right corner is cleared
 * too. Touches go first to a GestureDetector, whose listener tells the registered callback, on a
 * confirmed single tap, whether the tap fell inside the highlight rectangle.
 * setHighlightEllipseValues sets that rectangle, which both drawing and the tap test read.
 */
package com.teltevik;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.teltevik.ui.TeltevikUiUtil;

public class TeltevikTutorialView extends RelativeLayout {
	private static final String TAG = "TeltevikTutorialView";
	private Paint mPaint;
	private GestureDetector mGestureDetector;
	RectF mHighlightEllipse;
	private Context mContext;
	private PorterDuffXfermode mPorterDuffXfermode;
	private Rect mScreenRect;
	private RectF mDropDownRect;

	/*
	 * Constructors
	 */
	public TeltevikTutorialView(Context context) {
		super(context);
		// mContext must be set before init, which builds the GestureDetector from it.
		this.mContext = context;
		init();
	}

	public TeltevikTutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TeltevikTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		init();
	}

	/**
	 * Null means taps are not handled: the listener returns false without testing the position.
	 */
	onTutorialWindowSingleTapConfirmed mOnTutorialWindowSingleTapConfirmedCallback;

	public boolean isNimbuzz() {
		final Context context = getContext();
		final PackageManager packageManager = context.getPackageManager();
		// Stays empty when there is no PackageManager, and the empty string never matches the
		// prefix.
		String packageName = "";
		if (null != packageManager) {
			packageName = context.getPackageName();
		}
		Log.d(TAG, "Package name: " + packageName);
		return packageName.startsWith("com.nimbuzz");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {

			super.onDraw(canvas);
			mPaint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			mPaint.setColor(Color.TRANSPARENT);
			// With the CLEAR transfer mode each oval drawn sets its pixels to fully transparent,
			// whatever colour the paint has.
			mPaint.setXfermode(mPorterDuffXfermode);

			// Until setHighlightEllipseValues is called the rectangle is empty, so nothing is
			// cleared here.
			canvas.drawOval(mHighlightEllipse, mPaint);

			if (isNimbuzz()) {
				Log.d(TAG, "Highlighting dropdown menu");
				int dropdownSize = TeltevikUiUtil.convertDipsToPixels(40);
				int topMargin = TeltevikUiUtil.convertDipsToPixels(5);
				int rightMargin = TeltevikUiUtil.convertDipsToPixels(3);
				((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(mScreenRect);
				int displayWidth = mScreenRect.right;
				// A 40-dip square sits 3 dips from the right edge of the visible frame and 5 dips
				// from the top. If those convert to 120, 15 and 9 pixels on a frame whose right
				// edge is 1080, the oval spans 951 to 1071 across and 15 to 135 down.
				mDropDownRect.left = displayWidth - dropdownSize - rightMargin;
				mDropDownRect.top = topMargin;
				mDropDownRect.right = displayWidth - rightMargin;
				mDropDownRect.bottom = topMargin + dropdownSize;
				canvas.drawOval(mDropDownRect, mPaint);
			}

		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception in onDraw", t);
		}
	}

	private void init() {
		mPaint = new Paint();
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mHighlightEllipse = new RectF();
		mGestureDetector = new GestureDetector(mContext, new TutorialViewGestureListener(TeltevikTutorialView.this));
		mScreenRect = new Rect();
		mDropDownRect = new RectF();
	}

	public void setHighlightEllipseValues(Rect rect) {
		mHighlightEllipse.set(rect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = true;
		try {
			// && short-circuits, so when the detector handles the event the base RelativeLayout
			// never sees it. The result is false only when both decline, and an exception leaves
			// it true.
			if (!mGestureDetector.onTouchEvent(event) && !super.onTouchEvent(event)) {
				retValue = false;
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception in onTouchEvent", t);
		}

		return retValue;

	}

	public void setOnTutorialWindowSingleTapConfirmed(onTutorialWindowSingleTapConfirmed mOnBakcKeyInternalCallback) {
		this.mOnTutorialWindowSingleTapConfirmedCallback = mOnBakcKeyInternalCallback;
	}

	public interface onTutorialWindowSingleTapConfirmed {
		/**
		 * Called when a single tap on the tutorial view is confirmed.
		 * @param tapInsideHighlighedEllipse
		 *            - indicates whether the user tapped inside the highlighted ellipse or somewhere else
		 * @return whether the tap was handled
		 */
		boolean tutorialWindowSingleTapConfirmed(boolean tapInsideHighlighedEllipse);
	}

	class TutorialViewGestureListener extends GestureDetector.SimpleOnGestureListener {
		final TeltevikTutorialView tutorialView;

		TutorialViewGestureListener(TeltevikTutorialView tutorialView) {
			super();
			this.tutorialView = tutorialView;

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// An exception in the callback leaves the tap reported as handled.
			boolean retValue = true;
			try {

				if (null != tutorialView.mOnTutorialWindowSingleTapConfirmedCallback) {

					// RectF.contains tests the bounding rectangle, not the oval, so a tap in a
					// corner of the rectangle outside the drawn oval still counts as inside.
					// Coordinates are local to this view.
					boolean isInside = tutorialView.mHighlightEllipse.contains(e.getX(), e.getY());

					retValue = tutorialView.mOnTutorialWindowSingleTapConfirmedCallback
						.tutorialWindowSingleTapConfirmed(isInside);
				} else {
					retValue = false;
				}
			} catch (Throwable t) {
				Log.e(true, TAG, "Caught Exception in onSingleTapConfirmed", t);
			}

			return retValue;
		}

	}
}
