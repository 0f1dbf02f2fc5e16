package com.teltevik.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.teltevik.Log;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.quick.action.ContextualPopupCreationContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class TeltevikPopupWindow.
 * 
 * An abstract {@link PopupWindow} used for *almost all* Teltevik popups.
 * Must be initiated with a {@link ContextualPopupCreationContext}.
 * 
 */
public abstract class TeltevikPopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener
{
	/** The Android system context used for the popup. */
	protected final Context context;

	/** The Android LayoutInflater */
	protected final LayoutInflater layoutInflater;
	
	/** The context of this popup.
	 * 
	 * Holds data that is passed to analytics report. */
	protected final ContextualPopupCreationContext creationContext;

	/**
	 * Tag used for every log line written by this class.
	 */
	private static final String TAG = "TeltevikPopupWindow";
	
	/** An object used to synchronize 'dismiss' code. */
	private final Object syncObject;

	/** Indicates if dismiss() was already called. */
	private boolean dismissed;
	/** List of open popups. */
	private static final List<TeltevikPopupWindow> openPopups = new ArrayList<TeltevikPopupWindow>();

	/**
	 * The anchor view for the popup window - whenever the anchor's size change,
	 * there's a chance that the popup's location will need to be re-calculated.
	 */
	protected WeakReference<View> anchorRef;

	/**
	 * Every registered listener receives every touch event, in the order added; the timing
	 * listener added by the constructor is always first.
	 */
	final List<OnTouchListener> touchInterceptors;

	/** The Class DismissPopupTask.
	 * 
	 * A TimerTask that will be run when popup needs to be dismissed. 
	 * Dismissed is always run on UI thread. */
	class DismissPopupTask extends TimerTask
	{
		/**
		 * The Constructor.
		 *
		 * @param mPopupToDismiss the popup to dismiss (could be from current popup window up to the parent of its creating window)
		 * @param tapOutside whether popup is dismissed due to touch outside.
		 */
		public DismissPopupTask(TeltevikPopupWindow mPopupToDismiss, boolean tapOutside)
		{
			// Timer runs this task on its own background thread, so run() hands the actual
			// dismissal to the UI thread.
			super();
			
			this.mPopupToDismiss = mPopupToDismiss;
			this.mTapOutside = tapOutside;
		}

		/* (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 * 
		 * Runs the {@link DismissPopupTask}
		 */
		public void run()
		{
			// Dismiss the popup on the ui thread.

			((Activity)mPopupToDismiss.context).runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The state holder written here belongs to the window that created this task,
					// which may be a different window from mPopupToDismiss.
					TeltevikPopupWindow.this.updatePopupStateBeforeClosing(mTapOutside ? "tap outside popup" : "popup closed timeout");
					mPopupToDismiss.dismiss();
				}
			});
		}
		
		/** The popup window to be dismissed.
		 * 
		 * Could be the main popup window, or one of the parent windows. */
		final TeltevikPopupWindow mPopupToDismiss;
		
		/** whether dismissal was initiated by tapping outside of popup or by auto-dismissal timeout. */
		final boolean mTapOutside;
	};	

	/**
	 * Contains all timing-options for an Teltevik popup window.
	 *
	 */
	public static class PopupTimingOptions {

		/**
		 * Whether dismissal upon a touch *outside* of the popup is delayed by {@link #touchOutsideDismissalDelay}
		 * instead of happening immediately.
		 */
		public final boolean delayTouchOutsideDismissal;

		/**
		 * The delay (in milliseconds) of the dismissal upon a touch outside of the popup.
		 */
		public final int touchOutsideDismissalDelay;

		/**
		 * Whether the popup is set to auto-dismiss after {@link #autoDismissalDelay}.
		 */
		public final boolean autoDismiss;

		/** The delay (in milliseconds) after which the popup is automatically dismissed. */
		public final int autoDismissalDelay;

		/** If {@link #autoDismiss} is {@code true}, this value indicates whether to extend the auto-dismissal timer
		 * upon any touch events (ACTION_DOWN, ACTION_UP) inside the bounds of the PopupWindow.
		 */
		public final boolean extendAutoDismissOnTouch;


		/** Default delay of tap-outside dismissal, in milliseconds. */
		private static final int DefaultTouchOutsideDismissalDelay = 400;

		/** Default delay of automatic dismissal, in milliseconds. */
		private static final int DefaultAutoDismissalDelay = 60000;

		/**
		 * default constructor that used for most popups.
		 */
		public PopupTimingOptions(){
			// Defaults: 400 ms delay on tap-outside dismissal, auto-dismiss after 60000 ms (one
			// minute), extended by touches inside the popup.
			this(true, true, true);
		}

		/**
		 * customized constructor, using the default delays.
		 *
		 * @param delayTouchOutsideDismissal     true to delay touch outside dismissal.
		 * @param autoDismissal                  true to auto-dismiss.
		 * @param extendAutoDismissalOnTouch     true to extend auto dismissal on touch.
		 */
		public PopupTimingOptions(boolean delayTouchOutsideDismissal, boolean autoDismissal, boolean extendAutoDismissalOnTouch){
			this(delayTouchOutsideDismissal, DefaultTouchOutsideDismissalDelay, autoDismissal, DefaultAutoDismissalDelay,
					extendAutoDismissalOnTouch);
		}

		/**
		 * Delays are not checked here; a negative delay makes Timer.schedule throw when the timer
		 * is started.
		 */
		public PopupTimingOptions(boolean delayTouchOutsideDismissal, int touchOutsideDelay, boolean autoDismiss, int autoDismissDelay
				, boolean extendAutoDismissOnTouch){
			this.delayTouchOutsideDismissal = delayTouchOutsideDismissal;
			this.touchOutsideDismissalDelay = touchOutsideDelay;
			this.autoDismiss = autoDismiss;
			this.autoDismissalDelay = autoDismissDelay;
			this.extendAutoDismissOnTouch = extendAutoDismissOnTouch;
		}
	}

	
	/** Instantiates a new teltevik popup window.
	 *
	 * @param context the context
	 * @param creationContext the creation context
	 * @param matchParentWidth whether to cover the entire width of the screen or not
	 * @param timingOptions the timing options
	 */
	protected TeltevikPopupWindow(Context context, ContextualPopupCreationContext creationContext, boolean matchParentWidth, final PopupTimingOptions timingOptions)
	{
		super(context);

		this.creationContext = creationContext;
		this.context = context;
		this.timingOptions = timingOptions;
		
		this.layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		syncObject = new Object();

		this.touchInterceptors = new ArrayList<OnTouchListener>();

		// make the popup transparent (that way, any negative space will be covered by transparent pixels instead of black ones)
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// if the popup window should be the same width as its parent, make its width MATCH_PARENT.
		this.setWidth(matchParentWidth ?
				LayoutParams.MATCH_PARENT :
					LayoutParams.WRAP_CONTENT);

		// make the popup's height WRAP_CONTENT.
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Touchable but not focusable, so key and input-method focus stay with the window
		// underneath while the popup shows.
		this.setTouchable(true);
		// The popup is never set to "focusable".
		this.setFocusable(false);
		this.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		// Outside-touchable makes touches beyond the popup arrive as ACTION_OUTSIDE at the touch
		// interceptor below.
		this.setOutsideTouchable(true);

		// dispatch touch events to all registered interceptors; the event is consumed if any of them returns true.
		super.setTouchInterceptor(new OnTouchListener()
		{
			public boolean onTouch(View arg0, MotionEvent motionEvent)
			{
				boolean shouldConsumeTouchEvent = false;

				for(OnTouchListener listener : touchInterceptors)
				{
					// Non-short-circuit OR, so later listeners still see the event after an
					// earlier one has consumed it.
					shouldConsumeTouchEvent |= listener.onTouch(arg0, motionEvent);
				}

				return shouldConsumeTouchEvent;
			}
		});

		addTouchInterceptor(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				try {
	
					switch(event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						// if user touched on the popup itself, cancel dismissal timer and postpone dismissal until touch ends
						if(timingOptions.autoDismiss && timingOptions.extendAutoDismissOnTouch)
						{
							// The field is cleared before cancel so the scheduled timer can no
							// longer be reached through it.
							Timer timerToStop = autoDismissalTimer;
							autoDismissalTimer = null;
	
							if(timerToStop != null)
							{
								timerToStop.cancel();
							}
						}
						// Not consumed, so the popup's own views still get the touch.
						return false;
						
						
	
					case MotionEvent.ACTION_OUTSIDE:
	
						if(timingOptions.delayTouchOutsideDismissal)
						{
							if(touchOutsideDismissalTimer != null)
								touchOutsideDismissalTimer.cancel();
							touchOutsideDismissalTimer = new Timer();
							touchOutsideDismissalTimer.schedule(new DismissPopupTask(TeltevikPopupWindow.this, true),
									timingOptions.touchOutsideDismissalDelay);
						}
						else
						{
							updatePopupStateBeforeClosing("tap outside popup");
							dismiss();
						}
	
						// Outside touches are always consumed, whether dismissal is immediate or
						// delayed.
						return true;
	
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// restart dismissal-timer at end of touch event
						if(timingOptions.autoDismiss && timingOptions.extendAutoDismissOnTouch)
							scheduleAutoDismissalTimer();
						return false;
	
					default:
						break;
					}
					return false;
				} catch (Throwable e) {
					// Throwable is caught so a failure here never escapes into the window's touch
					// dispatch; the event is then reported as not consumed.
					Log.e(true, TAG, "Caught Exception in onTouch", e);
					return false;
				}
			}
		});
	}

	/** Update popup's 'state holder'.
	 * This is called right before the popup is being dismissed in response to external events (like timeout or screen orientation being changed).
	 * Called by subclasses in case they have more events happening in 'dismissed' time.
	 * @see #updatePopupStateBeforeClosing(String).
	 */
	public void updatePopupStateBeforeClosing()
	{
		// Used when no more specific exit method is known, e.g. by dismissAllOpenPopups().
		updatePopupStateBeforeClosing("popup closed");
	}

	/**
	 * Update popup's 'state holder'.
	 *
	 * @param exitMethod the exit method
	 */
	final void updatePopupStateBeforeClosing(String exitMethod)
	{
		// make sure there's no new screen since we're going to close the popup without transitioning to a different screen.
		creationContext.popupStateHolder.nextScreen = "";
		// Must run before dismiss(), which reports the state holder to analytics.
		creationContext.popupStateHolder.exitMethod = exitMethod;
	}

	
	/** The scheduled auto dismissal {@link Timer}
	 * 
	 * If popup is set to auto-dismiss - this will hold the timer that dismisses it.
	 * */
	Timer autoDismissalTimer;
	
	/** The {@link Timer} for the touch outside dismissal
	 * 
	 * If user has clicked outside of the {@link TeltevikPopupWindow},
	 * this holds the timer of the scheduled task that closes the popup. */
	Timer touchOutsideDismissalTimer;
	
	/** The timing options. */
	private final PopupTimingOptions timingOptions;
	
	/** Starts the {@link #autoDismissalTimer} */ 
	final void scheduleAutoDismissalTimer()
	{
		// Each call cancels any previous Timer and creates a new one with its own thread.
		if(!timingOptions.autoDismiss)
			return;
		if(autoDismissalTimer != null)
			autoDismissalTimer.cancel();
		autoDismissalTimer = new Timer();
		autoDismissalTimer.schedule(new DismissPopupTask(this, false), timingOptions.autoDismissalDelay);
	}

	/** Adds a touch-interceptor {@link OnTouchListener}
	 * 
	 * <p>Note: may be called instead of {@link #setTouchInterceptor(OnTouchListener)}, so it explicitly warns for a null argument.  */
	public void addTouchInterceptor(@NonNull OnTouchListener value)
	{
		touchInterceptors.add(value);
	}

	/**
	 * Adds rather than replaces: unlike PopupWindow's single interceptor, earlier listeners stay
	 * registered.
	 */
	public void setTouchInterceptor(OnTouchListener value)
	{
		addTouchInterceptor(value);
	}

	@SuppressLint("NewApi")
	@Override
	public void dismiss()
	{
		synchronized (syncObject) {
			// Makes dismiss idempotent; timer tasks firing after the first dismissal stop here.
			if(dismissed) return;
	
			dismissed = true;
			if(touchOutsideDismissalTimer != null)
				touchOutsideDismissalTimer.cancel();
			touchOutsideDismissalTimer = null;
			if(autoDismissalTimer != null)
				autoDismissalTimer.cancel();
			autoDismissalTimer = null;
			openPopups.remove(TeltevikPopupWindow.this);
	
			// anchorRef is set only in show(), so dismiss() depends on show() having been called
			// first.
			View anchor = anchorRef.get();
			anchorRef.clear();
	
			// removeOnGlobalLayoutListener exists from API 16 only; on older versions the listener
			// stays registered, but onGlobalLayout returns early once dismissed is set.
			if(anchor != null && Utils.isAndroidVersionAtLeast(16))
				anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		
			// Reporting and the window dismissal run outside the lock; their failures are logged
			// and not rethrown.
			try
		{
			creationContext.popupStateHolder.isPopupClosing = true;

			// the creationContext is already populated with all of the data needed to log an informative closed-popup message. report the footprint.
			AnalyticsReporter.reportScreenEvent(creationContext.popupStateHolder, creationContext.suggestionSpan);

			super.dismiss();
		}
		catch (Exception e)
		{
			Log.w(true, TAG, "caught Exception while dismissing popup", e);
		}
	}

	/**
	 * Interrupt a dismissal in progress (i.e. due to a touch-event when popup was set to auto-dismiss upon touch outside of itself}.
	 *
	 * Can only be called for a {@link #touchOutsideDismissalTimer} that was configured with a delay for dismissal
	 * (if the timer dismisses instantly, there's no dismissal event pending...)
	 */
	public void tryCancelDismissal()
	{
		// if dismissal is set to use no delay, interrupting the dismissal does not make sense (it has already happened)
		// if dismissal was already performed, there's no point in trying to cancel it.
		if(!timingOptions.delayTouchOutsideDismissal || dismissed)
			return;


		// Only stops future runs of this timer; a dismissal already posted to the UI thread still
		// happens.
		Timer timerToCancel = touchOutsideDismissalTimer;

		if(timerToCancel != null)
			timerToCancel.cancel();
	}

	@SuppressLint("NewApi")
	public void onGlobalLayout()
    {
		// dismiss() below takes the same monitor again on this thread, which is allowed because
		// Java monitors are reentrant.
		synchronized (syncObject) {
			if(dismissed)
				return;
	
			// if orientation is landscape, close popup.
			Configuration configuration = TeltevikStatics.getApplicationContext().getResources().getConfiguration();
	
			if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				updatePopupStateBeforeClosing("orientation-changed");
				dismiss();
			}
			else
			{
				// popup window will be moved to follow the anchor view.
				Rect targetBounds = calculateTargetBounds(anchorRef.get());
	
				try
				{
					if(isShowing())
						update(targetBounds.left, targetBounds.top, targetBounds.width(), targetBounds.height(), true);
				}
				catch(IllegalArgumentException e)
				{
					// caught an exception indicating the anchor is no longer attached to window. stop listening for location updates.
					Log.e(true, TAG, "Caught popup not attached to window error when updating popup", e);
	
					try {
						if(Utils.isAndroidVersionAtLeast(16))
						{
							View anchor = anchorRef.get();
							if(anchor != null)
								anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					} catch (Throwable t) {
						Log.e(true, TAG, "Caught Exception when calling removeOnGlobalLayoutListener", t);
					}
				}
			}
		}
    }

    /**
     * Returns the popup's position and size, with left/top relative to the anchor's window; used
     * by show() and on every layout pass of the anchor's tree.
     */
    protected abstract Rect calculateTargetBounds(View anchorView);

    /**
     * Dismiss any open popups.
     *
     * Dismisses all open popups that are showing.
     *
     * @return true if at least one popup was dismissed.
     */
    public static boolean dismissAllOpenPopups()
    {
    	boolean dismissedAnyOpenPopup = false;

    	// Iterates over a copy because dismiss() removes entries from openPopups while the loop
    	// runs.
    	for(TeltevikPopupWindow openPopup : new HashSet<TeltevikPopupWindow>(openPopups))
    	{
    		if(openPopup.isShowing())
    		{
    			dismissedAnyOpenPopup = true;
    			openPopup.updatePopupStateBeforeClosing();
    			openPopup.dismiss();
    		}
    	}

    	return dismissedAnyOpenPopup;
    }

    /**
     * Try to cancel a pending touch-outside dismissal of all open popups.
     */
    public static void cancelAutoDismissOfAllOpenQuickActions()
    {
    	// Copy for the same reason as in dismissAllOpenPopups.
    	for(TeltevikPopupWindow openPopup : new HashSet<TeltevikPopupWindow>(openPopups))
    	{
    		openPopup.tryCancelDismissal();
    	}
    }

    @SuppressLint("NewApi")
    public void show(View anchorView)
    {
		synchronized (syncObject) {
			// Weak, so an open popup does not keep the anchor view alive.
			anchorRef = new WeakReference<View>(anchorView);
	
			anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	
			Rect targetBounds = calculateTargetBounds(anchorView);
	
			// make sure the popup will be created with the expected bounds.
			this.setHeight(targetBounds.height());
			this.setWidth(targetBounds.width());
	
			try {
				super.showAtLocation(anchorView, Gravity.TOP | Gravity.START, targetBounds.left, targetBounds.top);
				creationContext.startTimeUserInPopup = System.currentTimeMillis();
	
				// Registered and timed only after a successful show; a popup whose show fails
				// never enters openPopups.
				openPopups.add(TeltevikPopupWindow.this);
				scheduleAutoDismissalTimer();
			}
			catch(WindowManager.BadTokenException e)
			{
				// the anchor view was detached from its window after listener registration was completed.
				// stop listening for location changes.
				Log.e(true, TAG, "Caught bad token Exception while trying to show popup", e);
	
				try {
					if(Utils.isAndroidVersionAtLeast(16))
						anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} catch(Throwable t) {
					Log.e(true, TAG, "Caught Exception while trying to call removeOnGlobalLayoutListener", t);
				}
			}
		}
	}
}
