/*
 * Shows a popup with a span's text next to the spanned range. displayIconInfo finds the span's
 * range in the container's text, computes anchor points above and below the line, replaces any
 * earlier popup, adds a single item and shows it with a delayed close, then reports a display
 * event and its timing. An outside touch stamps its event time on the span through
 * setDismissEventTime.
 */
package com.teltevik;

import android.graphics.Point;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;

import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.data.TeltevikConfiguration;
import com.teltevik.data.Phrase;
import com.teltevik.quick.action.ActionItem;
import com.teltevik.quick.action.QuickAction;

public class TeltevikIconInfoDisplayer implements IIconInfoDisplayer {

    private static final String TAG = "TeltevikIconInfoDisplayer";
    private QuickAction mQuickAction;

    @Override
    public void displayIconInfo(final TeltevikInternalIconInfoSpan span, ITeltevikTextContainer textContainer) {
        long startTime = System.currentTimeMillis();
        String infoToDisplay = span.originalText;
        Phrase phrase = span.phrase;
        Spannable spannable = textContainer.getText();
        if (infoToDisplay == null) {
            // With no original text, the phrase's part to replace is displayed instead.
            Log.w(true, TAG, "Original text is null. Taking part to replace. Phrase: " + phrase.toString() + ". Text: " + spannable);
            infoToDisplay = phrase.getPartToReplace();
        }
        int[] startEndPoints = new int[]{spannable.getSpanStart(span), spannable.getSpanEnd(span)};
        Utils.setMaxMinStartEnd(startEndPoints);
        // Anchor points come from the span's start and end offsets in the container's current
        // text.
        Point[] points = TeltevikEditTextAndTextViewCommonPart.calculateCenterPointsForAboveAndBelowLine(startEndPoints[0]
                , startEndPoints[1], textContainer);

        // A null result means no anchor could be computed, so no popup is created and nothing is
        // reported.
        if (points == null) {
            Log.w(true, TAG, "Not displaying icon info since cannot calculate center point of text in the control");
            return;
        }

        QuickAction quickAction = createAndSetNewQuickAction(textContainer.getView());

        quickAction.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Stamping the outside touch's time on the span lets that span recognise the
                    // same touch when it arrives as a click and ignore it.
                    span.setDismissEventTime(event.getEventTime());
                }
                // Returning false leaves the touch to the popup's normal handling.
                return false;
            }
        });

        ActionItem nextItem = new ActionItem(0, infoToDisplay, null, null);
        quickAction.addActionIconInfo(nextItem);
        String idString = span.icon.getId().toString();

        GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, "Display Icon Info",
                infoToDisplay, idString, 0);
        // Reported before showing, so the event is sent even if the popup closes at once.
        quickAction.showAndCloseAfterDelay(points[0], points[1], false);
        AnalyticsReporter.ReportTiming(TeltevikConfiguration.Verbosity.Verbose, startTime, "Performance", "Display Icon Info",
                "", TAG, "");
    }


    /**
     * Keeps one popup per displayer: a previous popup that is still showing is dismissed before
     * its replacement is created.
     */
    QuickAction createAndSetNewQuickAction(View view) {
        if (mQuickAction != null) {
            if (mQuickAction.isShowing()) {
                mQuickAction.dismiss();
            }
        }

        mQuickAction = new QuickAction(view.getContext(), view);
        return mQuickAction;
    }

}
