/*
 * Adapts GestureDetector callbacks to a responder. A confirmed single tap goes to onSingleTap,
 * while a double tap or a long press replays copies of the recorded motion events into the
 * responder's callSuperOnTouchEvent, but only when recording is on. Recorded events are owned
 * copies that are recycled whenever the list is cleared, and clearing a non-empty list also
 * switches recording off.
 */
package com.teltevik;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

class TeltevikGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = "TeltevikGestureListener";
    private ITeltevikGestureResponder mGestureResponder;
    /**
     * Holds copies made with MotionEvent.obtain; each must be recycled, which clearRecordedEvents
     * does.
     */
    private List<MotionEvent> mRecordedEvents;
    private boolean mRecordEvents = false;

    public TeltevikGestureListener(ITeltevikGestureResponder gestureResponder) {
        this.mGestureResponder = gestureResponder;
        mRecordedEvents = new ArrayList<MotionEvent>();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown keeps the detector tracking the gesture, so the later tap,
        // double tap and long press callbacks arrive.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "In onSingleTapUp. Action: " + e.getAction() + " Recording Events: " + ismRecordEvents());
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG, "In onSingleTapConfirmed. Action: " + e.getAction() + " Recording Events: " + ismRecordEvents());
        mGestureResponder.onSingleTap(e);
        // Once the tap has been delivered the recorded events are no longer needed for replay, so
        // they are recycled and dropped.
        clearRecordedEvents();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d(TAG, "In onDoubleTap. Action: " + e.getAction() + " Recording Events: " + ismRecordEvents());
        playBackEventsIfRecording();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "In onLongPress. Action: " + e.getAction() + " Recording Events: " + ismRecordEvents());
        playBackEventsIfRecording();
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "In onShowPress. Action: " + e.getAction() + " Recording Events: " + ismRecordEvents());
    }

    public boolean ismRecordEvents() {
        return mRecordEvents;
    }

    public void setRecordEvents(boolean recordEvents) {
        this.mRecordEvents = recordEvents;
        // Switching recording off discards anything recorded; switching it on keeps events already
        // in the list.
        if (!recordEvents) {
            clearRecordedEvents();
        }
    }

    public void recordEvent(MotionEvent event) {
        // A copy is stored because the framework may recycle the original event after dispatch.
        mRecordedEvents.add(MotionEvent.obtain(event));
    }

    private void clearRecordedEvents() {
        if (mRecordedEvents != null && !mRecordedEvents.isEmpty()) {
            for (MotionEvent recordedEvent : mRecordedEvents) {
                recordedEvent.recycle();
            }
            Log.d(TAG, "Clearing recorded events..");
            mRecordedEvents.clear();
            // The flag is reset only when the list was non-empty; clearing an empty list leaves
            // recording as it was.
            mRecordEvents = false;
        }
    }

    private void playBackEventsIfRecording() {
        // Replays in the order the events were recorded; the list is cleared afterwards whether or
        // not anything was replayed.
        if (ismRecordEvents()) {
            for (MotionEvent eventList : mRecordedEvents) {
                Log.d(TAG, "Sending event to super. Action: " + eventList.getAction());
                mGestureResponder.callSuperOnTouchEvent(eventList);
            }
        }

        // In case we recorded events and did not stop recording in previous events
        clearRecordedEvents();
    }
}
