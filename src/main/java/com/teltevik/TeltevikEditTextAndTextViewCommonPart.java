/*
 * Provides the touch, selection, clipboard, back-key and set-text behaviour that a Teltevik text
 * view and edit text share, calling back into the view's super implementations through
 * ITeltevikTextEditor. The constructor builds a gesture detector and a dynamic image span
 * container, and registers the Teltevik text watcher only when the view is a TeltevikEditText.
 * Paste, copy, cut and set text rewrite the text, so each one first detaches that watcher with
 * removeTheTeltevikTextWatcher and re-attaches it afterwards. The mTextWatcherEnabled flag records
 * whether the watcher is registered, so the tracked add does not register it twice. Touches that
 * land on suggestion or icon-info spans are recorded by the gesture listener and never reach the
 * view.
 */
package com.teltevik;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltevik.TeltevikMessageListViewItemWrapperLayout.OnSetTextListener;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikBackendSyncRequester;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikPrivateConfig.IconEncodingMethod;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.quick.action.QuickAction;

import java.util.HashSet;

/**
 * Common part shared between TeltevikEditText and TeltevikTextView.
 */
class TeltevikEditTextAndTextViewCommonPart implements ITeltevikTextContainer {
    private static final String TAG = "TeltevikEditTextAndTextViewCommonPart";

    /**
     * True only when the wrapped view is a TeltevikEditText. For other views mTextWatcher stays
     * null and the watcher add and remove methods do nothing but return it.
     */
    private boolean mIsEditText;
    private TeltevikGestureListener mGestureListener;
    private GestureDetectorCompat mGestureDetector;
    private ITeltevikTextWatcher mTextWatcher;
    private TextView mTextView;
    /**
     * Tells whether mTextWatcher is currently registered on the view. Only
     * addTheTeltevikTextWatcher and removeTheTeltevikTextWatcher read or flip it.
     */
    private boolean mTextWatcherEnabled = false;
    /**
     * When set, onSetText strips every Teltevik span after decoding, so the text shows without
     * icons.
     */
    boolean mDoNotShowIcons = false;
    private TeltevikDynamicImageSpansContainer mDynamicImageSpansContainer = null;
    private QuickAction mQuickAction;
    /**
     * Notified on each onSetText. Being a set, registering the same listener twice keeps a single
     * entry.
     */
    private HashSet<OnSetTextListener> mSetTextListeners = new HashSet<OnSetTextListener>();

    public TeltevikEditTextAndTextViewCommonPart(TextView textView) {
        TeltevikStatics.makeSureTeltevikIsInitialized(false);

        mTextView = textView;
        mIsEditText = mTextView instanceof TeltevikEditText;
        if (mIsEditText) {
            AnalyticsReporter.reportNewSession();
        }
        // The view must implement ITeltevikGestureResponder, or this cast throws.
        mGestureListener = new TeltevikGestureListener((ITeltevikGestureResponder) mTextView);
        mGestureDetector = new GestureDetectorCompat(mTextView.getContext(), mGestureListener);
        // The container gets this object so it can reach the text and the view through
        // ITeltevikTextContainer.
        mDynamicImageSpansContainer = new TeltevikDynamicImageSpansContainer(this);

        if (mIsEditText) {
            mTextWatcher = new TeltevikEditTextTextWatcher((TeltevikEditText) mTextView);
            // Edit texts therefore start with the watcher registered and mTextWatcherEnabled set
            // to true.
            addTheTeltevikTextWatcher();
        }
    }

    /**
     * Cut, copy and paste are handled here, and any other id goes straight to the super
     * implementation. The range defaults to the whole text. When the view is focused, the range
     * becomes the selection, ordered and clamped at zero: a selection from 7 back to 3 gives min 3
     * and max 7. When the view is not focused, selStart and selEnd stay 0.
     */
    boolean onTextContextMenuItem(int id) {
        int min = 0;
        int max = mTextView.getText().length();
        int selStart = 0;
        int selEnd = 0;

        if (mTextView.isFocused()) {
            selStart = mTextView.getSelectionStart();
            selEnd = mTextView.getSelectionEnd();
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        switch (id) {
            case android.R.id.cut:
                return copyOrCut(id, min, max, selStart, selEnd, false);

            case android.R.id.copy:
                return copyOrCut(id, min, max, selStart, selEnd, true);

            case android.R.id.paste:
                // The watcher is detached so the pasted characters and the decoding edits don't
                // reach it. After the super paste, decodeMessage turns encoded icons anywhere in
                // the text back into spans. The view is passed as suggestion displayer or as
                // icon-info displayer, whichever interface it implements.
                removeTheTeltevikTextWatcher();
                boolean rc = ((ITeltevikTextEditor) mTextView).callSuperOnTextContextMenuItem(id);
                // Only a TeltevikTextView carries mUseSmallIcons; any other view decodes with the
                // normal icon size.
                boolean useSmallIcons = mTextView instanceof TeltevikTextView ? ((TeltevikTextView) mTextView).mUseSmallIcons : false;
                if (mTextView instanceof ISuggestionDisplayer) {
                    TeltevikIconConverter.decodeMessage(mTextView.getContext(), (Editable) mTextView.getText(),
                            (ISuggestionDisplayer) mTextView, null, this, IconEncodingMethod.Invisible,
                            useSmallIcons, true, false, false);
                } else if (isIconInfoDisplayer()) {
                    TeltevikIconConverter.decodeMessage(mTextView.getContext(), (Editable) mTextView.getText(),
                            null, (IIconInfoDisplayer) mTextView, this, IconEncodingMethod.Invisible,
                            useSmallIcons, true, false, false);
                } else {
                    Log.e(true, "TeltevikEditTextAndTextViewCommonPart", "mTextView is not a suggestion diplayer and not icon info displayer");
                }
                addTheTeltevikTextWatcher();
                return rc;

            default:
                return ((ITeltevikTextEditor) mTextView).callSuperOnTextContextMenuItem(id);
        }
    }

    /**
     * The back key is handled before the IME sees it. A first back press (repeat count 0) starts
     * tracking and is consumed. The back release returns the result of onBack. Repeated back
     * presses and all other keys go to the super implementation.
     */
    boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean rc = true;
        Log.d(TAG, "In dispatch key event pre ime. Key is: " + event.getAction());

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                mTextView.getKeyDispatcherState().startTracking(event, this);
                return rc;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                mTextView.getKeyDispatcherState().handleUpEvent(event);
                if (event.isTracking() && !event.isCanceled()) {
                    return onBack();
                }
                return onBack();
            }
        }

        rc = ((ITeltevikTextEditor) mTextView).callSuperDispatchKeyEventPreIme(event);

        return rc;
    }

    /**
     * Every event goes to the gesture detector first. Events outside the text (position -1), or
     * not over a suggestion or icon-info span, go to the super implementation. Events over such a
     * span are consumed. A DOWN turns recording on, and later events are recorded while it stays
     * on. Recording an active DOWN before the start check means a DOWN that starts recording is
     * recorded once, not twice.
     */
    boolean onTouchEvent(MotionEvent event) {

        Log.d(TAG, "in on touch event: " + event.getAction());

        mGestureDetector.onTouchEvent(event);
        int position = getPositionOfTouchEventInText(event);
        if (position == -1) {
            return ((ITeltevikTextEditor) mTextView).callSuperOnTouchEvent(event);
        }
        TeltevikSuggestionSpan[] suggestionSpans = ((Editable) mTextView.getText()).getSpans(position, position, TeltevikSuggestionSpan.class);
        ITeltevikIconInfoSpan[] iconInfoSpans = ((Editable) mTextView.getText()).getSpans(position, position, ITeltevikIconInfoSpan.class);
        if (suggestionSpans.length == 0 && iconInfoSpans.length == 0) {
            // The touch is not over an icon, so stop recording the gesture events
            mGestureListener.setRecordEvents(false);

            return ((ITeltevikTextEditor) mTextView).callSuperOnTouchEvent(event);
        }

        if (mGestureListener.ismRecordEvents()) {
            mGestureListener.recordEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !mGestureListener.ismRecordEvents()) {
            mGestureListener.setRecordEvents(true);
            mGestureListener.recordEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
        }

        return true;
    }

    /**
     * View coordinates become layout coordinates by subtracting the total padding and adding the
     * scroll. The method then picks the line and its nearest character offset. It returns -1 when
     * there is no layout, or when x lies more than 25 pixels past the line's width, so a tap in
     * the blank space after a short line does not map to its last character. Example: line width
     * 100, layout x 130 gives 130 > 125, so -1; layout x 120 returns the offset.
     */
    int getPositionOfTouchEventInText(MotionEvent event) {
        final int maxSpaceLengthInPixelsForConsiderInSameLine = 25;
        Log.d(TAG, "event x: " + event.getX() + " y: " + event.getY());

        if (Utils.isAndroidVersionAtLeast(14)) {
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= mTextView.getTotalPaddingLeft();
        y -= mTextView.getTotalPaddingTop();

        x += mTextView.getScrollX();
        y += mTextView.getScrollY();

        Layout layout = mTextView.getLayout();
        if (layout == null) {
            Log.w(false, TAG, "Reeived null layout for TextView or EditText, so not calculating position of touch event in text and returning -1");
            return -1;
        }

        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        int lineDirection = layout.getParagraphDirection(line);
        int textWidth =  (int) layout.getLineWidth(line);

        if (lineDirection == Layout.DIR_LEFT_TO_RIGHT) {

        } else if (lineDirection == Layout.DIR_RIGHT_TO_LEFT) {
            // Measure the x position from the right edge of the line
            Rect lineBounds = new Rect();
            layout.getLineBounds(line, lineBounds);
            // For right-to-left lines x is mirrored within the line bounds: width 300 and x 50
            // give 250. This changes only the distance check, since the offset was already taken
            // from the unmirrored x.
            x = lineBounds.width() - x;

            Log.d(TAG, "line bounds: " + lineBounds.toString() );
            Log.d(TAG, "new X: " + x);
        }

        if (x > textWidth + maxSpaceLengthInPixelsForConsiderInSameLine) {
            // Touch event registered too far from the end of the text
            return -1;
        } else {
            return offset;
        }
    }

    @Override
    public Spannable getText() {
        return (Spannable) mTextView.getText();
    }

    /**
     * Essentially is the reverse of the getPositionOfTouchEventInText which receives the position and returns the point.
     *
     * @return the point, or null if the layout is not available
     */
    @Override
    public Point getPointOfPositionInText(int position, boolean above) {
        float x = mTextView.getTotalPaddingLeft();
        float y = mTextView.getTotalPaddingTop();

        Layout layout = mTextView.getLayout();
        if (layout == null) {
            Log.w(false, TAG, "Reeived null layout for TextView or EditText, so not calculating point in text and retuirning null");
            return null;
        }

        int line = layout.getLineForOffset(position);
        int baseline = layout.getLineBaseline(line);

        x += layout.getPrimaryHorizontal(position);
        y += baseline;

        x -= mTextView.getScrollX();
        y -= mTextView.getScrollY();

        if (above) {
            y += layout.getLineAscent(line);
        } else {
            y = mTextView.getHeight() - y - mTextView.getTotalPaddingBottom();
        }

        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public View getView() {
        return mTextView;
    }

    /**
     * Performs either copy or cut.
     *
     * @param copy true for copy, false for cut
     */
    private boolean copyOrCut(int id, int min, int max, int selStart, int selEnd, boolean copy) {

        Log.v("TeltevikEditTextAndTextViewCommonPart", "copy or cut. id: " + id + " min: " + min + " max: " + max + " selStart: " + selStart + " selEnd: " + selEnd + " copy: " + copy);

        // The snapshot is taken before any edit and is used only to restore the text after a copy.
        Editable original = Editable.Factory.getInstance().newEditable(mTextView.getText());
        removeTheTeltevikTextWatcher();

        Editable text = (Editable) mTextView.getText();

        // replacement spans at start and end are included whole if the selection cuts through them
        ITeltevikReplacementSpan[] starts = text.getSpans(min, min, ITeltevikReplacementSpan.class);
        ITeltevikReplacementSpan[] ends = text.getSpans(max, max, ITeltevikReplacementSpan.class);

        if (starts != null && starts.length > 0) {
            for (ITeltevikReplacementSpan span : starts) {
                // A span that ends exactly at min lies outside the range and is skipped. Example:
                // a span from 4 to 8 with min 6 moves min to 4.
                if (text.getSpanEnd(span) != min) {
                    int spanStart = text.getSpanStart((Object) span);
                    if (spanStart < min)
                        min = spanStart;
                }
            }
        }

        if (ends != null && ends.length > 0) {
            for (ITeltevikReplacementSpan span : ends) {
                // Likewise, a span that starts exactly at max is skipped; otherwise max grows to
                // the span's end.
                if (text.getSpanStart((Object) span) != max) {
                    int spanEnd = text.getSpanEnd(span);
                    if (spanEnd > max)
                        max = spanEnd;
                }
            }
        }

        // for all word marker spans in this range, remove them
        ITeltevikWordMarkerSpan[] markerSpans = text.getSpans(min, max, ITeltevikWordMarkerSpan.class);
        if (markerSpans != null && markerSpans.length > 0) {
            for (ITeltevikWordMarkerSpan span : markerSpans) {
                text.removeSpan((Object) span);
            }
        }

        // encode this particular subsequence using the icon converter
        CharSequence charSequence = text.subSequence(min, max);
        // The encoded string's length may differ from max minus min, so the selection below uses
        // the replacement's length.
        String replacement = TeltevikIconConverter.encodeMessage((Spannable) charSequence, mTextView.getContext(), false, IconEncodingMethod.Invisible, true);

        // replace the selected part with its encoded form, keeping the rest of the text
        CharSequence secondPart = text.subSequence(max, text.length());
        // The tail after max was captured before this delete, so deleting to the end and appending
        // replacement then tail keeps the text outside the range unchanged.
        text.delete(min, text.length());
        text.append(replacement);
        text.append(secondPart);

        setSelection(min, min + replacement.length());

        // For cut, the watcher is re-added before the super call so the deletion of the encoded
        // selection reaches it. For copy, it stays detached until the original text is restored.
        if (!copy) {
            addTheTeltevikTextWatcher();
        }

        boolean rc = ((ITeltevikTextEditor) mTextView).callSuperOnTextContextMenuItem(id);

        if (copy) {
            // restore the original text and selection after copying
            ((ITeltevikTextEditor) mTextView).setText(original, true);
            setSelection(selStart, selEnd);

            addTheTeltevikTextWatcher();
        }

        return rc;
    }

    /**
     * Its result becomes the consumed flag returned for the back key release.
     */
    private boolean onBack() {
        return Teltevik.closeAllOpenedPopups();
    }

    /**
     * Called when text is set. Notifies the set text listeners and decodes the icons in the text.
     *
     * @param sequence
     * @param spannable
     */
    void onSetText(CharSequence sequence, Spannable spannable) {
        if (mSetTextListeners != null) {
            for (OnSetTextListener listener : mSetTextListeners) {
                listener.onSetText(sequence);
            }
        }

        // nothing to decode for empty text or when the same spannable is set
        if (sequence.length() == 0 || sequence == spannable) {
            return;
        }

        Editable text = (Editable) mTextView.getText();
        // remove the TextWatcher so all edits will be ignored
        removeTheTeltevikTextWatcher();
        boolean useSmallIcons = mTextView instanceof TeltevikTextView ? ((TeltevikTextView) mTextView).mUseSmallIcons : false;

        if (mTextView instanceof ISuggestionDisplayer) {
            Log.d(TAG, "Decode start");
            Log.d(TAG, "Decode end");
        } else if (isIconInfoDisplayer()) {
            Log.d(TAG, "Start decode");
            TeltevikIconConverter.decodeMessage(mTextView.getContext(),
                    text,
                    null,
                    (IIconInfoDisplayer) mTextView,
                    this, null, useSmallIcons, false, false, false);
            Log.d(TAG, "End decode");
            if (TeltevikPrivateConfig.getInstance().autoReplaceKeyPhrasesInTextView) {
                Log.d(TAG, "Start autoreplace phrases");
                TeltevikIconConverter.autoreplaceTextWithIcons(text,
                        mTextView.getContext(),
                        (IIconInfoDisplayer) mTextView, useSmallIcons);
                Log.d(TAG, "End autoreplace phrases");
            }
        } else {
            Log.e(true, TAG, "mTextView is not a suggestion diplayer and not icon info displayer");
        }

        if (mDoNotShowIcons) {
            TeltevikIconConverter.removeAllTeltevikSpans(text);
        }

        // Runs after any span stripping, so the container sees the final spans of the text.
        mDynamicImageSpansContainer.onSetText(text, spannable);

        addTheTeltevikTextWatcher();
        TeltevikBackendSyncRequester.requestSyncWithServerIfNecessary();
    }

    /**
     * Only the end is clamped, not the start: with text length 10, stop 15 becomes 10.
     */
    public void setSelection(int start, int stop) {
        // clamp the end to the text length
        int finalStopValue = stop > mTextView.getText().length() ?
                mTextView.getText().length() : stop;
        ((ITeltevikTextEditor) mTextView).callSuperSetSelection(start, finalStopValue);
    }

    /**
     * An index past the end is clamped to the text length before the super call.
     */
    public void setSelection(int index) {
        int finalIndexValue = index > mTextView.getText().length() ?
                mTextView.getText().length() : index;
        ((ITeltevikTextEditor) mTextView).callSuperSetSelection(finalIndexValue);
    }

    public void selectAll() {
        ((ITeltevikTextEditor) mTextView).callSuperSelectAll();
    }

    public void extendSelection(int index) {
        // do not extend the selection past the end of the text
        int finalStopValue = index > mTextView.getText().length() ?
                mTextView.getText().length() : index;
        ((ITeltevikTextEditor) mTextView).callSuperExtendSelection(finalStopValue);
    }

    Point[] calculateCenterPointsForAboveAndBelowLine(int start, int end) {
        return calculateCenterPointsForAboveAndBelowLine(start, end, this);
    }

    /**
     * Returns the top and bottom center points of the range. Their x values are the average of the
     * start and end positions: 40 and 100 give 70. The top y comes from the start's line top, and
     * the bottom y from the end's distance-from-bottom value. It returns null when the first
     * points are unavailable, as happens without a layout.
     */
    static Point[] calculateCenterPointsForAboveAndBelowLine(int start, int end, ITeltevikTextContainer textContainer) {
        // Create points at the center of the range in the x axis, above and below the line
        Point pointAbove = textContainer.getPointOfPositionInText(start, true);
        Point pointAboveOfEnd = textContainer.getPointOfPositionInText(end, true);
        if (pointAbove == null || pointAboveOfEnd == null) {
            return null;
        }
        int x_above = (pointAbove.x + pointAboveOfEnd.x) / 2;
        int y_above = pointAbove.y;
        Point centerPointTopLine = new Point(x_above, y_above);

        Point pointBelow = textContainer.getPointOfPositionInText(start, false);
        Point pointBelowOfEnd = textContainer.getPointOfPositionInText(end, false);
        if (pointAbove == null || pointBelowOfEnd == null) {
            return null;
        }
        int x_below = (pointBelow.x + pointBelowOfEnd.x) / 2;
        int y_below = pointBelowOfEnd.y;
        Point centerPointBottomLine = new Point(x_below, y_below);

        Log.v(TAG, "start pos: " + start + "end pos: " + end);
        Log.v(TAG, "center point for above line: " + centerPointTopLine.x + " " + centerPointTopLine.y);
        Log.v(TAG, "center point for below line: " + centerPointBottomLine.x + " " + centerPointBottomLine.y);

        return new Point[]{centerPointTopLine, centerPointBottomLine};
    }

    /**
     * Does nothing for views that are not edit texts. Otherwise it removes the watcher only if it
     * is flagged as registered, so repeated calls leave the state unchanged. The watcher is
     * returned either way.
     */
    ITeltevikTextWatcher removeTheTeltevikTextWatcher() {
        if (!mIsEditText) {
            return mTextWatcher;
        }

        if (mTextWatcherEnabled) {
            ((ITeltevikTextEditor) mTextView).callSuperRemoveTextChangedListener(mTextWatcher);
            mTextWatcherEnabled = false;
        }

        return mTextWatcher;
    }

    /**
     * The counterpart of removeTheTeltevikTextWatcher: it registers the watcher only when the flag
     * says it is not registered.
     */
    ITeltevikTextWatcher addTheTeltevikTextWatcher() {
        if (!mIsEditText) {
            return mTextWatcher;
        }

        if (mTextWatcherEnabled == false) {
            ((ITeltevikTextEditor) mTextView).callSuperAddTextChangedListener(mTextWatcher);
            mTextWatcherEnabled = true;
        }

        return mTextWatcher;
    }

    @Override
    public void removeTextWatchers() {
        removeTheTeltevikTextWatcher();
    }

    @Override
    public void addBackTheTextWatchers() {
        addTheTeltevikTextWatcher();
    }

    /**
     * The Teltevik watcher is always routed through the tracked add and remove, so it can't be
     * registered twice. The error log marks the direct call.
     */
    void removeTextChangedListener(TextWatcher watcher) {
        if (watcher instanceof ITeltevikTextWatcher) {
            Log.e(true, TAG, "Removing the Teltevik text watcher not through calling removeTheTeltevikTextWatcher() which makes sure that there is a max of only one such watcher at each time");
            removeTheTeltevikTextWatcher();
        } else {
            ((ITeltevikTextEditor) mTextView).callSuperRemoveTextChangedListener(watcher);
        }
    }

    /**
     * Other watchers go straight to the super implementation. A Teltevik watcher is redirected to
     * the tracked add, which registers mTextWatcher rather than the argument.
     */
    void addTextChangedListener(TextWatcher watcher) {
        if (watcher instanceof ITeltevikTextWatcher) {
            Log.e(true, TAG, "Adding the Teltevik text watcher not through calling addTheTeltevikTextWatcher() which makes sure that there is a max of only one such watcher at each time");
            addTheTeltevikTextWatcher();
        } else {
            ((ITeltevikTextEditor) mTextView).callSuperAddTextChangedListener(watcher);
        }
    }

    @Override
    public TeltevikDynamicImageSpansContainer getDynamicImageSpansContainer() {
        return mDynamicImageSpansContainer;
    }

    /**
     * This and the next two methods forward view lifecycle and span removal events to the dynamic
     * image span container.
     */
    void onRemoveDynamicImageSpan(final ITeltevikDynamicReplacementSpan oldSpan) {
        mDynamicImageSpansContainer.onRemoveSpan(oldSpan);
    }

    void onDetachFromWindow() {
        mDynamicImageSpansContainer.onDetachFromWindowCalled();
    }

    void onLayoutCalled() {
        mDynamicImageSpansContainer.onLayoutCalled();
    }

    @Override
    public void onLoadedImageSuccessfuly() {
    }

    @Override
    public void onErrorLoadingImage() {
    }

    private boolean isIconInfoDisplayer() {
        return mTextView instanceof IIconInfoDisplayer;
    }

    @Override
    public IIconInfoDisplayer getIconInfoDisplayer() {
        // Returns null when the view does not implement IIconInfoDisplayer.
        return isIconInfoDisplayer() ? (IIconInfoDisplayer) mTextView : null;
    }

    @Override
    public void registerSetTextListener(OnSetTextListener setTextListener) {
        mSetTextListeners.add(setTextListener);
        setTextListener.onSetText(getText());
    }

    @Override
    public void unregisterSetTextListener(OnSetTextListener setTextListener) {
        mSetTextListeners.remove(setTextListener);
    }
}
