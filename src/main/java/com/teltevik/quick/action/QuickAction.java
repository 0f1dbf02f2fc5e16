package com.teltevik.quick.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.blur.BlurLinearLayout;
import com.teltevik.blur.ContextualBubbleFrameLayout;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.ui.TeltevikUiUtil;

import java.util.HashSet;

/**
 * Creates a quick action bubble anchored to a specified view.
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "TeltevikQuickAction";

    private View mAnchor;
    private TextView mIconText;
    private LayoutInflater inflater;

    private View.OnTouchListener mOnTouchListener;

    /**
     * Stored by adjustLayout so onGlobalLayout can reposition the popup with the same arrow
     * target.
     */
    private Point mArrowCenterOffsetFromAnchorTopLeft;
    private Point mArrowCenterOffsetFromAnchorBottomLeft;

    /**
     * Constructor
     *
     * @param context Context
     * @param anchor  Anchor view
     */
    public QuickAction(Context context, View anchor) {

        // true turns on delayed dismissal on outside touch, which
        // cancelAutoDismissOfAllOpenQuickActions can cancel.
        super(context, true);

        // Must be set before setRootViewId, which hands the anchor to the blur view.
        mAnchor = anchor;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setRootViewId(R.layout.teltevik_icon_info_popup);

        super.setOnDismissListener(this);

        // Re-runs positioning on every layout pass of the anchor's tree until the popup is
        // dismissed.
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Set root view.
     *
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
        // Inflated without a parent. The layout must contain the text view and a BlurLinearLayout
        // with these ids, or this throws.
        mRootView = inflater.inflate(id, null);
        mIconText = (TextView) mRootView.findViewById(R.id.teltevik_quickaction_tracks);

        BlurLinearLayout blurView = (BlurLinearLayout) mRootView.findViewById(R.id.teltevik_contextual_popup_blured_linear_layout);
        blurView.setViewBehindPopup(mAnchor);

        /* Setup content view */
        setContentView(mRootView);
    }

    public void addActionIconInfo(ActionItem mIcon) {
        mIconText.setText(mIcon.getTitle());
    }

    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     *
     * @param arrowCenterOffsetFromAnchorTopLeft point representing the offset between the arrow center to the top left corner of the anchor
     * @param arrowCenterOffsetFromAnchorBottomLeft point representing the offset between the arrow center to the bottom left corner of the anchor
     * @param isSelectedForEdit whether the popup spans the full width
     */
    public void show(Point arrowCenterOffsetFromAnchorTopLeft, Point arrowCenterOffsetFromAnchorBottomLeft, boolean isSelectedForEdit) {
        // Registered before showing so the static cancel method reaches it; onDismiss removes it.
        sOpenedQuickActions.add(this);
        // preShow sets up the window before adjustLayout shows it or updates it.
        preShow(isSelectedForEdit);

        setAnimationStyle();
        adjustLayout(arrowCenterOffsetFromAnchorTopLeft, arrowCenterOffsetFromAnchorBottomLeft);
    }

    public void showAndCloseAfterDelay(Point arrowCenterOffsetFromAnchorTopLeft, Point arrowCenterOffsetFromAnchorBottomLeft, boolean isSelectedForEdit){
        show(arrowCenterOffsetFromAnchorTopLeft, arrowCenterOffsetFromAnchorBottomLeft, isSelectedForEdit);
        // popupDismissDelay is in milliseconds, as postDelayed expects.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, TeltevikPrivateConfig.getInstance().popupDismissDelay);
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // After dismissal the listener removes itself. The removal method exists only from API 16,
        // so on older versions it stays registered and does nothing.
        if(mDismissed){
            if(Utils.isAndroidVersionAtLeast(16)){
                mAnchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
        else if(mArrowCenterOffsetFromAnchorTopLeft != null && mArrowCenterOffsetFromAnchorBottomLeft != null){
            adjustLayout(mArrowCenterOffsetFromAnchorTopLeft, mArrowCenterOffsetFromAnchorBottomLeft);
        }
    }

    /**
     *
     * @param arrowCenterOffsetFromAnchorTopLeft point representing the offset between the arrow center to the top left corner of the anchor
     * @param arrowCenterOffsetFromAnchorBottomLeft point representing the offset between the arrow center to the bottom left corner of the anchor
     */
    private void adjustLayout(Point arrowCenterOffsetFromAnchorTopLeft, Point arrowCenterOffsetFromAnchorBottomLeft){

        this.mArrowCenterOffsetFromAnchorTopLeft = arrowCenterOffsetFromAnchorTopLeft;
        this.mArrowCenterOffsetFromAnchorBottomLeft = arrowCenterOffsetFromAnchorBottomLeft;
        // get on screen anchor location
        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        Rect anchorOnScreenBounds = new Rect(location[0],
                location[1],
                location[0] + mAnchor.getWidth(),
                location[1] + mAnchor.getHeight());

        // measure the size of the popup
        mRootView.measure(0, 0);
        int popupWidth = mRootView.getMeasuredWidth();
        int popupHeight = mRootView.getMeasuredHeight();

        int emediateParentWidth = View.MeasureSpec.getSize(popupWidth);
        int emediateParentHeight = View.MeasureSpec.getSize(popupHeight);

        // get the actual screen width
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        boolean onTop = true;

        // decide if to show the popup on top or bottom of anchor
        int popupTopLeftOffsetFromAnchorTopLeft = anchorOnScreenBounds.top + arrowCenterOffsetFromAnchorTopLeft.y - emediateParentHeight;

        Rect viewRect = new Rect();
        mAnchor.getWindowVisibleDisplayFrame(viewRect);

        // The visible frame's top is the space taken by the status bar.
        int visibleStatusBarHeight = viewRect.top;

        if (popupTopLeftOffsetFromAnchorTopLeft < visibleStatusBarHeight) {
            onTop = false;
        }

        // calculate on screen left (should be inside screen)
        int desiredXRelativeToScreen = anchorOnScreenBounds.left + arrowCenterOffsetFromAnchorTopLeft.x;
        int popupLeftOnScreenLocation = 0;

        if (emediateParentWidth > screenWidth) {
            //popup too big - align flushed to left of screen
            popupLeftOnScreenLocation = 0;


        } else {

            int halfPopupWidth = emediateParentWidth / 2;
            if (halfPopupWidth > desiredXRelativeToScreen) {

                popupLeftOnScreenLocation = 0;

            } else if ((desiredXRelativeToScreen + halfPopupWidth) > screenWidth) {
                // align to the right edge of the screen
                popupLeftOnScreenLocation = screenWidth - emediateParentWidth;

            } else {
                // center the popup around the arrow
                popupLeftOnScreenLocation = desiredXRelativeToScreen - halfPopupWidth;

            }
        }


        // Popup offsets are relative to the anchor, so the screen x is converted.
        int popupLeftOffsetFromAnchorLeft = popupLeftOnScreenLocation - anchorOnScreenBounds.left;

        // Arrow position in the popup's own coordinates.
        int arrowCenter = desiredXRelativeToScreen - popupLeftOnScreenLocation;

        View ivArrowUp = mRootView.findViewById(R.id.teltevik_contextual_popup_frame_layout);

        if(onTop){

            if(ivArrowUp != null && ivArrowUp instanceof ContextualBubbleFrameLayout){
                ((ContextualBubbleFrameLayout)ivArrowUp).setArrowDown(arrowCenter);
            }
            // The y offset counts from the anchor's bottom, so subtracting popup and anchor
            // heights puts the popup's bottom 2 dp below the anchor's top. E.g. popup 300 px,
            // anchor 60 px, 2 dp = 4 px gives -356.
            int yOffset = TeltevikUiUtil.convertDipsToPixels(2);

            yOffset -= emediateParentHeight + anchorOnScreenBounds.height();
            try{
                // On a re-layout the shown window is moved in place and keeps its current size.
                if(mWindow.isShowing()){
                    mWindow.update(mAnchor, popupLeftOffsetFromAnchorLeft, yOffset, mWindow.getWidth(), mWindow.getHeight());
                }
                else{
                    mWindow.showAsDropDown(mAnchor, popupLeftOffsetFromAnchorLeft, yOffset);
                }

            }
            catch (Throwable E){
                Log.e(true, TAG, "Caught error while opening popup", E);
            }

        }else{

            if(ivArrowUp != null && ivArrowUp instanceof ContextualBubbleFrameLayout){
                ((ContextualBubbleFrameLayout)ivArrowUp).setArrowUp(arrowCenter);
            }


            try{
                if(mWindow.isShowing()){
                    // The popup's top is moved up from the anchor's bottom by the bottom-left
                    // offset's y.
                    mWindow.update(mAnchor, popupLeftOffsetFromAnchorLeft, -arrowCenterOffsetFromAnchorBottomLeft.y,  mWindow.getWidth(), mWindow.getHeight());
                }
                else {
                    mWindow.showAsDropDown(mAnchor, popupLeftOffsetFromAnchorLeft, -arrowCenterOffsetFromAnchorBottomLeft.y);
                }
            }
            catch (Throwable E){
                Log.e(true,TAG, "Caught error while opening popup", E);
            }

        }
    }

    /**
     * Set animation style (no animation)
     */
    private void setAnimationStyle() {

        // 0 means no window animation.
        mWindow.setAnimationStyle(0);
    }

    @Override
    public void onDismiss() {
        // Covers dismissals that bypass dismiss(), so onGlobalLayout stops repositioning.
        mDismissed = true;
        Log.d(TAG, "removing quick action from hashset of opened quick actions");
        sOpenedQuickActions.remove(this);
        
    }

    /**
     * Holds strong references to open popups until their onDismiss runs.
     */
    private static HashSet<QuickAction> sOpenedQuickActions = new HashSet<QuickAction>();

    public static void cancelAutoDismissOfAllOpenQuickActions(){
        for(QuickAction quickAction : sOpenedQuickActions){
            quickAction.cancelDismissal();
        }
    }
    
    /**
     * This does not replace the window's interceptor. The listener is called after the base
     * outside-touch handling.
     */
    public void setTouchInterceptor(View.OnTouchListener interceptor) {
        mOnTouchListener = interceptor;
    }
    
    @Override
    protected boolean processPopupTouchEvent(View v, MotionEvent event) {
        boolean toRet = super.processPopupTouchEvent(v, event);

        if(mOnTouchListener != null){
            // The listener sees every event, even ones the base already consumed; either side
            // returning true consumes it.
            toRet |= mOnTouchListener.onTouch(v, event);
        }

        return toRet;
    }

}
