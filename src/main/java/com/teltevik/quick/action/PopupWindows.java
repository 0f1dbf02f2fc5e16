/*
 * Wraps an Android PopupWindow with a root view, common window setup and outside-touch dismissal.
 * Subclasses set mRootView or call setContentView, then call preShow before showing; preShow
 * throws if no root view is set. A touch outside the popup dismisses it at once, or after 400 ms
 * when delayAutoDismiss is set. The delay uses a Timer whose task hops back to the UI thread.
 * cancelDismissal stops a pending delayed dismissal, and dismiss cancels it too.
 */
package com.teltevik.quick.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.teltevik.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A base class for custom pop ups.
 */
public class PopupWindows {

    private static final String TAG = "TeltevikPopupWindow";

    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;
    protected WindowManager mWindowManager;
    /**
     * Set true by dismiss only after the window's dismiss call returns without throwing.
     */
    protected boolean mDismissed;

    /**
     * Holds the most recent delayed-dismiss timer, or null before any outside touch and after
     * dismiss.
     */
    private Timer mDismissalDelayTimer;
    private boolean mDelayAutoDismiss;

    public PopupWindows(Context context, boolean delayAutoDismiss) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mDelayAutoDismiss = delayAutoDismiss;
        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Prepares the window before it is shown.
     */
    protected void preShow(boolean isSelectedForEdit) {
        if (mRootView == null)
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");

        mWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // In edit mode the popup spans the full width; otherwise it is as wide as its content.
        // Height always wraps content.
        if(isSelectedForEdit){
            mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else{
            mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        // The window is not focusable and needs no input method, so the window beneath keeps focus
        // and its keyboard. Outside-touchable lets ACTION_OUTSIDE events reach the interceptor.
        mWindow.setFocusable(false);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mWindow.setOutsideTouchable(true);

        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return processPopupTouchEvent(v, event);
            }
        });

        mWindow.setContentView(mRootView);
    }

    public void cancelDismissal(){
        // Timer.cancel discards scheduled tasks but does not stop one that is already running.
        if(mDismissalDelayTimer != null){
            mDismissalDelayTimer.cancel();
        }
    }

    /**
     * Set content view.
     *
     * @param root Root view
     */
    public void setContentView(View root) {
        mRootView = root;

        mWindow.setContentView(root);
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        // Exceptions are logged, not rethrown, and in that case mDismissed stays false.
        try{

            cancelDismissal();
            mDismissalDelayTimer = null;
            mWindow.dismiss();
            mDismissed = true;
        }
        catch (Exception E){
            Log.w(true, TAG, "caught Exception while dismissing popup", E);
        }

    }

    public Boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }


    protected boolean processPopupTouchEvent(View v, MotionEvent event){
        try{
            // Only ACTION_OUTSIDE is handled and consumed. Every other event returns false, so the
            // window handles it normally. Errors are logged and also give false.
            if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                if(mDelayAutoDismiss){
                    // Each outside touch cancels any pending Timer before starting a new one and
                    // replacing the reference.
                    cancelDismissal();
                    mDismissalDelayTimer = new Timer();
                    mDismissalDelayTimer.schedule(new DismissalDelayTask(this), 400);
                }
                else{
                    dismiss();
                }

                return true;
            }
        }
        catch (Throwable e){
            Log.e(true, TAG, "Caught Exception in onTouch", e);
        }

        return false;
    }

    class DismissalDelayTask extends TimerTask{

        private final PopupWindows mPopupToDismiss;

        public DismissalDelayTask(PopupWindows popupToDismiss){
            super();

            this.mPopupToDismiss = popupToDismiss;
        }

        @Override
        public void run() {
            ((Activity)mPopupToDismiss.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPopupToDismiss.dismiss();
                }
            });
        }
    }

}
