/*
 * Shows text that is always held in an Editable buffer. It hands touches, key events, context-menu
 * items, text watchers, layout and image-loading callbacks to a common-part object built from this
 * view. That object reaches plain TextView behaviour through the callSuper methods rather than
 * these overrides. setText runs the platform setText, then passes the new buffer and the previous
 * one to the common part's onSetText. In the layout editor (edit mode) the common part and the
 * icon-info displayer are never created, and most entry points catch every Throwable and log it.
 */
package com.teltevik;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.TeltevikStatics;

/**
 * TextView that shows Teltevik icons in its text. The text is always set as an
 * Editable buffer.
 * 
 */
public class TeltevikTextView extends TextView implements ITeltevikGestureResponder, ITeltevikTextContainer,
	ITeltevikTextEditor, IIconInfoDisplayer {

	private static final String TAG = "TeltevikTextView";
	public boolean mUseSmallIcons = false;
	private TeltevikEditTextAndTextViewCommonPart mTeltevikEditTextAndTextViewerCommonPart;
	/**
	 * Shared by every instance. setText reports timing only on counts 0, 30, 60 and so on, taken
	 * over all views, and it counts only while the analytics reporter is initialized.
	 */
	private static int sSetTextTimingCounter = 0;
	/**
	 * Hash of the last text passed to setText. -1 means none yet, and the same-text check excludes
	 * that value.
	 */
	private int mOldTextHashCode = -1;
	private boolean mIconsClickable = true;
	private TeltevikIconInfoDisplayer mIconInfoDisplayer;

	public TeltevikTextView(Context context) {
		this(context, null);
	}

	public TeltevikTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// isInEditMode is true in the layout editor, where these helpers stay null.
		if (!this.isInEditMode()) {
			mTeltevikEditTextAndTextViewerCommonPart = new TeltevikEditTextAndTextViewCommonPart(this);
			mIconInfoDisplayer = new TeltevikIconInfoDisplayer();
			init(attrs);
		}
	}

	public TeltevikTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			mTeltevikEditTextAndTextViewerCommonPart = new TeltevikEditTextAndTextViewCommonPart(this);
			mIconInfoDisplayer = new TeltevikIconInfoDisplayer();
			init(attrs);
		}
	}

	private void init(AttributeSet attrs) {
		try {
			if (attrs != null) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TeltevikSmallIcons);
				int numOfAttributes = a.getIndexCount();
				// Only attributes actually set in XML are visited, so any attribute left out keeps
				// its field default: small icons off and icons clickable.
				for (int i = 0; i < numOfAttributes; i++) {
					int attr = a.getIndex(i);
					if (attr == R.styleable.TeltevikSmallIcons_teltevik_use_small_icons) {
						mUseSmallIcons = a.getBoolean(attr, false);
					} else if (attr == R.styleable.TeltevikSmallIcons_teltevik_icons_clickable) {
						mIconsClickable = a.getBoolean(attr, true);
					}
				}

				// A TypedArray must be recycled after reading so the platform can reuse it.
				a.recycle();
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception in Ctor", t);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		try {
			return mTeltevikEditTextAndTextViewerCommonPart.onTextContextMenuItem(id);
		} catch (Throwable t) {
			// A failure is reported as handled by returning true, as in the other overridden event
			// methods.
			Log.e(true, TAG, "Caught excedption in onTextContextMenuItem. Id is: " + id, t);
			return true;
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		try {
			return mTeltevikEditTextAndTextViewerCommonPart.dispatchKeyEventPreIme(event);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in dispatchKeyEventPreIme. Event is: " + event, t);
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// With icons not clickable the common part is bypassed entirely, and TextView handles
			// the touch itself.
			if (mIconsClickable == false) {
				Log.v(TAG, "Icons are not clickable so passing touch event to super");
				return super.onTouchEvent(event);
			} else
				return mTeltevikEditTextAndTextViewerCommonPart.onTouchEvent(event);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in onTouchEvent. Event is: " + event, t);
			return true;
		}
	}

	@Override
	public void displayIconInfo(TeltevikInternalIconInfoSpan span, ITeltevikTextContainer iconInfoController) {
		mIconInfoDisplayer.displayIconInfo(span, iconInfoController);
	}

	@Override
	public void onSingleTap(MotionEvent event) {
		try {
			Log.d(TAG, "Single tap detected on an TeltevikTextView icon");
			// Position is -1 when the touch does not land on a character of the text.
			int position = mTeltevikEditTextAndTextViewerCommonPart.getPositionOfTouchEventInText(event);

			if (position != -1) {
				Editable buffer = getText();
				// A zero-width range at position returns the icon-info spans covering that
				// character. Only the first one receives the click.
				ITeltevikIconInfoSpan teltevikSpans[] = buffer.getSpans(position, position, ITeltevikIconInfoSpan.class);

				if (teltevikSpans.length != 0) {
					// The event time is passed only for ACTION_DOWN events. Any other action sends
					// -1.
					long downTime = (event.getAction() == MotionEvent.ACTION_DOWN) ? event.getEventTime() : -1;
					teltevikSpans[0].onClick(mTeltevikEditTextAndTextViewerCommonPart, downTime);
				}
			} else {
				Log.d(TAG, "single tap detected on an TeltevikTextView icon, but position is -1!!!");
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in onSingleTap. Event is: " + event, t);
		}
	}

	@Override
	public boolean callSuperOnTextContextMenuItem(int id) {
		// These callSuper methods give the common part TextView's own handling. Calling the
		// overrides instead would route back into the common part again.
		return super.onTextContextMenuItem(id);
	}

	@Override
	public boolean callSuperOnTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean callSuperDispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public Editable getText() {
		// In layout-editor mode initialization is skipped and the base text is read directly.
		if (!isInEditMode()) {
			TeltevikStatics.makeSureTeltevikIsInitialized(false);
		}

		CharSequence charSequence = super.getText();
		Editable msgText;
		// If the base text is not an Editable, a new Editable is built from it and returned. That
		// Editable is separate from the view's own buffer.
		if (charSequence instanceof Editable) {
			msgText = (Editable) charSequence;
		} else {
			if (!TextUtils.isEmpty(charSequence)) {
				Log.e(true, TAG, "The text was not ediable: " + charSequence);
			}
			msgText = Editable.Factory.getInstance().newEditable(charSequence);
		}
		return msgText;
	}

	@Override
	public void setText(CharSequence text, boolean superMethod) {
		// true calls TextView.setText directly, skipping onSetText and the timing report. false
		// goes through the override below.
		if (superMethod) {
			super.setText(text, BufferType.EDITABLE);
		} else {
			// Call myself (since the other overload will call super.setText)
			setText(text, BufferType.EDITABLE);

		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (isInEditMode()) {
			super.setText(text, type);
			return;
		}

		TeltevikStatics.makeSureTeltevikIsInitialized(false);
		try {
			Log.d(TAG, "Setting text: " + text);
			// Null becomes the empty string, so hashCode and length below never see null.
			if (text == null) {
				text = "";
			}

			Editable oldEditable = null;
			boolean cast_exception_thrown = false;
			try {
				// The old text is captured before super.setText, so onSetText receives the
				// previous text alongside the new. A ClassCastException falls back to an empty
				// Editable as the old text.
				oldEditable = this.getText();
			} catch (ClassCastException e) {
				cast_exception_thrown = true;
				oldEditable = Editable.Factory.getInstance().newEditable("");
				Log.v(TAG, "set text cast exception caught");
			}

			// The same text may be set again; this is only logged, the text is
			// still set
			int currentHashCode = text.hashCode();
			if (cast_exception_thrown == false && oldEditable != null && currentHashCode == mOldTextHashCode
				&& mOldTextHashCode != -1) {
				Log.v(TAG, "Trying to set the same text, so doing nothing..");
			}

			mOldTextHashCode = currentHashCode;

			// The timing covers the platform setText, onSetText and the sampling check.
			long startTime = System.currentTimeMillis();
			super.setText(text, BufferType.EDITABLE);

			// This can be null when TextView's own constructor calls setText, before this class's
			// constructor body has assigned the field.
			if (mTeltevikEditTextAndTextViewerCommonPart != null) {
				mTeltevikEditTextAndTextViewerCommonPart.onSetText(getText(), oldEditable);
			}

			if (AnalyticsReporter.isInitialized()) {
				if (sSetTextTimingCounter % 30 == 0) {
					AnalyticsReporter.ReportTiming(TeltevikConfiguration.Verbosity.Statistical, startTime,
						"Performance", "Set Text To Label", String.valueOf(text.length()), TAG, "num chars");
				}

				sSetTextTimingCounter++;
			}

		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in setText. Text is: " + text, t);
		}
	}

	public void setSelection(int start, int stop) {
		try {
			// The selection is set on the buffer from getText. Any failure, such as an index
			// outside the text, is logged instead of thrown.
			Selection.setSelection(this.getText(), start, stop);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in setSelection. start is: " + start + ". Stop is: " + stop, t);
		}
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		// Watcher changes go through the common part. callSuperAddTextChangedListener and
		// callSuperRemoveTextChangedListener are the direct path to TextView's list.
		mTeltevikEditTextAndTextViewerCommonPart.removeTextChangedListener(watcher);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		mTeltevikEditTextAndTextViewerCommonPart.addTextChangedListener(watcher);
	}

	public void setSelection(int index) {
		try {
			Selection.setSelection(this.getText(), index);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in setSelection. Index is: " + index, t);
		}
	}

	public void selectAll() {
		try {
			Selection.selectAll(this.getText());
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in selectAll", t);
		}
	}

	public void extendSelection(int index) {
		try {
			Selection.extendSelection(this.getText(), index);
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught excedption in extendSelection. Index is: " + index, t);
		}
	}

	@Override
	public void callSuperSetSelection(int start, int stop) {
		// The callSuper selection methods route to this class's own Selection-based helpers, since
		// TextView exposes no public setSelection.
		setSelection(start, stop);
	}

	@Override
	public void callSuperSetSelection(int index) {
		setSelection(index);
	}

	@Override
	public void callSuperExtendSelection(int index) {
		extendSelection(index);
	}

	@Override
	public void callSuperSelectAll() {
		selectAll();
	}

	@Override
	public void callSuperRemoveTextChangedListener(TextWatcher watcher) {
		super.removeTextChangedListener(watcher);
	}

	@Override
	public void callSuperAddTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
	}

	@Override
	public ITeltevikTextWatcher addTheTeltevikTextWatcher() {
		return mTeltevikEditTextAndTextViewerCommonPart.addTheTeltevikTextWatcher();
	}

	@Override
	public ITeltevikTextWatcher removeTheTeltevikTextWatcher() {
		return mTeltevikEditTextAndTextViewerCommonPart.removeTheTeltevikTextWatcher();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The common part is notified before the base class detaches.
		if (mTeltevikEditTextAndTextViewerCommonPart != null) {
			mTeltevikEditTextAndTextViewerCommonPart.onDetachFromWindow();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mTeltevikEditTextAndTextViewerCommonPart != null) {
			// This runs after the base layout, so the common part works with the new layout.
			mTeltevikEditTextAndTextViewerCommonPart.onLayoutCalled();
		}
	}

	public void setDoNotShowIcons(boolean doNotShowIcons) {
		mTeltevikEditTextAndTextViewerCommonPart.mDoNotShowIcons = doNotShowIcons;
	}

	public void setUseSmallIcons(boolean useSmallIcons) {
		// This setter only stores the flag; nothing is redrawn here.
		this.mUseSmallIcons = useSmallIcons;
	}

	public void setIconsClickable(boolean iconsClickable) {
		// The flag is read on each touch event, so a change applies from the next touch.
		mIconsClickable = iconsClickable;
	}

	@Override
	public void registerSetTextListener(TeltevikMessageListViewItemWrapperLayout.OnSetTextListener listener) {
		mTeltevikEditTextAndTextViewerCommonPart.registerSetTextListener(listener);
	}

	@Override
	public void unregisterSetTextListener(TeltevikMessageListViewItemWrapperLayout.OnSetTextListener listener) {
		mTeltevikEditTextAndTextViewerCommonPart.unregisterSetTextListener(listener);
	}

	@Override
	public Point getPointOfPositionInText(int position, boolean start) {
		return mTeltevikEditTextAndTextViewerCommonPart.getPointOfPositionInText(position, start);
	}

	@Override
	public View getView() {
		// The view itself serves as the icon-info displayer and forwards to mIconInfoDisplayer.
		return this;
	}

	@Override
	public TeltevikDynamicImageSpansContainer getDynamicImageSpansContainer() {
		return mTeltevikEditTextAndTextViewerCommonPart.getDynamicImageSpansContainer();
	}

	@Override
	public void removeTextWatchers() {
		mTeltevikEditTextAndTextViewerCommonPart.removeTextWatchers();
	}

	@Override
	public void addBackTheTextWatchers() {
		mTeltevikEditTextAndTextViewerCommonPart.addBackTheTextWatchers();
	}

	@Override
	public void onLoadedImageSuccessfuly() {
		mTeltevikEditTextAndTextViewerCommonPart.onLoadedImageSuccessfuly();
	}

	@Override
	public void onErrorLoadingImage() {
		mTeltevikEditTextAndTextViewerCommonPart.onErrorLoadingImage();
	}

	@Override
	public IIconInfoDisplayer getIconInfoDisplayer() {
		return this;
	}

}
