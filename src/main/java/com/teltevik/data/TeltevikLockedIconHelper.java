package com.teltevik.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.AnalyticsReporter.StoreEventAction;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.billing.TeltevikCreditsStoreActivity;

import java.util.UUID;

/**
 * Drives locked icons inside a popup. Locked icons are dimmed and show a lock. A click unlocks the
 * icon if the user has enough credits. Otherwise it opens the credits store, polls until the user
 * comes back, then retries the unlock.
 */
public class TeltevikLockedIconHelper {

	private static final String TAG = "TeltevikLockedIconHelper";
	
	/**
	 * Polling interval in milliseconds.
	 */
	protected final static long CHECK_RETURN_FROM_STORE_INTERVAL = 100;
	
	private static final int CREDITS_CHANGE_ANIMATION_TIME = 600;

	/** State of the helper */
	private Context mContext;
	private boolean launchedStoreFromTryingToUnlockIcon = false;
	private boolean launchedStoreFromButton = false;
	private int verticalLocationOfAnchorOnScreenBeforeStoreLaunched = 0;
	private TeltevikLockedIconHelper.CompleteIconUnlockSequenceData lastCompleteIconUnlockSequenceData = null;
	private TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener mOnItemContainingLockedIconClickListener = null;
	private TeltevikLockedIconHelper.OnStoreAboutToLaunchListener mStoreLaunchListener;
	private String mSourceScreen;

	/** Views used by the helper */
	TextView mCreditsBalanceButton;
	private PopupWindow mPopup;
	View mAnchorView;
	
	/** Runnables for the helper*/
	NonThrowingRunnable mCheckReturnFromStoreRunnable;

	/**
	 * Set once the store activity has been seen running during the current poll.
	 */
	boolean mDetectedStoreOpened = false;
	
	public TeltevikLockedIconHelper(
			TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener mOnItemContainingLockedIconClickListener,
			TeltevikLockedIconHelper.OnStoreAboutToLaunchListener storeLaunchListener,			
			TextView creditsBalance, PopupWindow popup, View anchorView, boolean showCreditsBalanceButton, 
			Context context, String sourceScreen) {
		// A null click listener, popup or balance view throws IllegalArgumentException.
		// storeLaunchListener may be null, since every use is guarded.
		validateConstructorParam(mOnItemContainingLockedIconClickListener, "clickListener");
		validateConstructorParam(popup, "popup");
		validateConstructorParam(creditsBalance, "creditsBalanceButton");

		this.mOnItemContainingLockedIconClickListener = mOnItemContainingLockedIconClickListener;
		this.mPopup = popup;
		this.mCreditsBalanceButton = creditsBalance;
		this.mStoreLaunchListener = storeLaunchListener;
		this.mContext = context;
		this.mSourceScreen = sourceScreen;
		this.mAnchorView = anchorView;
		
		setupCreditsBalanceButton(showCreditsBalanceButton);

		setupCheckReturnedFromStore();		
	}
	
	
	@SuppressLint("NewApi")
	public void setIconAndLockVisibility(ImageView img, ImageView lock,
			TeltevikAssetInfoBase icon) {
		if (icon != null && TeltevikStoreManager.isIconLocked(icon)) {
			lock.setVisibility(View.VISIBLE);
			// View.setAlpha(float) exists from API 11. Older versions use ImageView.setAlpha(int)
			// on a 0–255 scale. For example, 0.4 becomes (int) 102.0 = 102.
			if (Utils.isAndroidVersionAtLeast(11)) {
				img.setAlpha(TeltevikPrivateConfig.getInstance().lockedIconAlpha);
			} else {
				img.setAlpha((int) (TeltevikPrivateConfig.getInstance().lockedIconAlpha * 255));
			}
		} else {
			lock.setVisibility(View.GONE);
		}
	}
	
	public void onIconClicked(ImageView img, ImageView lock,
			TeltevikAssetInfoBase icon, Object iconClickedContext, TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener onItemContainingLockedIconClickListener) {
		// Replaces the constructor's listener for this and all later clicks.
		this.mOnItemContainingLockedIconClickListener = onItemContainingLockedIconClickListener;
		onIconClicked(img, lock, icon, iconClickedContext);
	}

	/**
	 * This is a function that is called when any icon in the popup is clicked.
	 * img, lock are the views of the clicked icon's views So it should either
	 * be enabled properties If lock is not visible, we check whether its
	 * pressing it should fire the {@link TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener#onItemClick(Object)} or whether
	 * it was locked, and the user tries to buy the user permission. In this
	 * case id, we first check if user has enough credits.
	 * 
	 * If yes, we launch the complete unlock sequence.
	 * 
	 * If no, then we start the credit store and let it update us when we get
	 * back.
	 */
	public void onIconClicked(ImageView img, ImageView lock,
			TeltevikAssetInfoBase icon, Object iconClickedContext) {
		if (icon != null && TeltevikStoreManager.isIconLocked(icon)) {
			TeltevikLockedIconHelper.CompleteIconUnlockSequenceData data = 
					new TeltevikLockedIconHelper.CompleteIconUnlockSequenceData(this, icon, lock, img, iconClickedContext);

			if (TeltevikStoreManager.canUserBuyIcon(icon.getId())) {
				// Clear any pending store state so a later return from the store does not replay
				// an older unlock.
				resetLaunchedStoreParams();
				completeUnlockIconSequence(data);					
			} else {
				try {
					launchCreditsStore(data);
				} catch (Throwable e) {
					Log.e(true, TAG, "Error starting Store activity folowing trying to unlock icon", e);
				}
			}
		} else {
			// An unlocked icon, or a null icon, passes straight to the click listener.
			callOnItemClickedListener(iconClickedContext);				
		}
	}

	public Context getContext() {
		return mContext;
	}

	private void setupCheckReturnedFromStore() {		
		// Used in case the user didnt have enough credits to unlock the icon,
		// and therefore was moved to the credit store screen. We need to know
		// when he comes back.
		// Every 100ms we check whether the store activity is running. Once it
		// was seen running and afterwards is not, we treat it as a return from the store.
		mCheckReturnFromStoreRunnable = new NonThrowingRunnable(TAG, "while checking if returned from store", "") {
			// Keep polling every CHECK_RETURN_FROM_STORE_INTERVAL until the store has been seen
			// running, and while it runs. Only a running-then-stopped sequence counts as a return.
			// The flag is cleared first so the next launch starts from scratch.
			public void innerRun() {
				if (TeltevikCreditsStoreActivity.sIsRunning) {
					mDetectedStoreOpened = true;
					mAnchorView.postDelayed(this, CHECK_RETURN_FROM_STORE_INTERVAL);
				} else if (!mDetectedStoreOpened) {
					mAnchorView.postDelayed(this, CHECK_RETURN_FROM_STORE_INTERVAL);
				} else {
					mDetectedStoreOpened = false;
					onReturnFromStore();
				}
			}
		};
	}
	
	final void onReturnFromStore() {
		try {
			Log.i(TAG, "Returning from store..");
			/*
			 * Compare the vertical location of the anchor saved when the store was launched.
			 * After returning from the credits store, if it is different, it
			 * means that the store has closed the keyboard, so we open it again ourselves.
			 */
			if (verticalLocationOfAnchorOnScreenBeforeStoreLaunched != getAnchorViewLocationOnScreen()){
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null){
					imm.toggleSoftInputFromWindow(mAnchorView.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
				}
			}
			if (mStoreLaunchListener != null){
				mStoreLaunchListener.onStoreClosing();
			}
			// Copy the launch state into locals before resetting it. The posted runnable runs
			// later, and a new store launch could overwrite the fields before then.
			final boolean launchedStoreFromTryingToUnlockIcon = this.launchedStoreFromTryingToUnlockIcon; 
			final boolean launchedStoreFromButton = this.launchedStoreFromButton;
			final TeltevikLockedIconHelper.CompleteIconUnlockSequenceData lastCompleteIconUnlockSequenceData = this.lastCompleteIconUnlockSequenceData;
			resetLaunchedStoreParams();
			if (launchedStoreFromTryingToUnlockIcon || launchedStoreFromButton) {
				// getting current credits balance
				int creditsBalanceInPopup;
				try {
					// The balance shown is read back from the view's text.
					creditsBalanceInPopup = Integer.parseInt(mCreditsBalanceButton.getText().toString());
				} catch (NumberFormatException e){
					Log.e(true, TAG, "Could not convert the credits balance in the popup to an integer", e);
					creditsBalanceInPopup = 0;
				}
				// Updating the popup's balance in the popup
				if (creditsBalanceInPopup != TeltevikStoreManager.getUserCreditsLeft()) {
					mAnchorView.post(new NonThrowingRunnable(TAG, "changing credits value", "") {								
						@Override
						public void innerRun() {
							if (!mCreditsBalanceButton.isShown()) {
								// teltevik shouldnt see changing credits balance when not shown
							}
							// Changing credits balance
							AnimationSet credits = getCreditsChangeAnimation();
							mCreditsBalanceButton.startAnimation(credits);

							// first lets check if this is a complete icon unlock sequence
							if (launchedStoreFromTryingToUnlockIcon){
								// second lets check if we now have enough credits to unlock the icon
								if (TeltevikStoreManager.canUserBuyIcon(lastCompleteIconUnlockSequenceData.icon.getId())){
									// unlocking and waiting for the animation to end
									mAnchorView.postDelayed(new NonThrowingRunnable(TAG, "completing unlock sequence", "") {									
										@Override
										public void innerRun() {
											completeUnlockIconSequence(lastCompleteIconUnlockSequenceData);
										}
									}, CREDITS_CHANGE_ANIMATION_TIME);
								} else {
									Log.w(true, TAG, "Returning from store, credits amount changed, but "
											+ "still cannot unlock icon: " +
											lastCompleteIconUnlockSequenceData.icon.getId() +
											" . Available credits: " + TeltevikStoreManager.getUserCreditsLeft());
								}								
							}								
						}
					});					
				}
			}
		} catch (Exception e) {
			Log.e(true, TAG, "Error in global layout change", e);
		}
	}

	private void setupCreditsBalanceButton(boolean showCreditBalanceButton) {
		// Setting up the credits balance view
		if (showCreditBalanceButton && TeltevikStoreManager.isStoreEnabled()) {
			mCreditsBalanceButton.setVisibility(View.VISIBLE);
			mCreditsBalanceButton.setText(Integer.toString(TeltevikStoreManager.getUserCreditsLeft()));
			mCreditsBalanceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// A click opens the store only when disableCreditStoreIcon is false. A
						// long click opens it only when the flag is true.
						final boolean disabled = TeltevikPrivateConfig.getInstance().disableCreditStoreIcon;
						if(disabled){
							Log.v(TAG, "Credit store balance button is disabled");
						} else {
							launchCreditsStore(null);								
						}
					} catch (Throwable e) {
						Log.e(true, TAG, "Error starting Store activity following a click on the store balance", e);
					}
				}
			});
			mCreditsBalanceButton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// a long click opens the store only when the balance button click is disabled
					try {
						boolean disabled = TeltevikPrivateConfig.getInstance().disableCreditStoreIcon;
						if(disabled) {
							launchCreditsStore(null);
							return true;
						}
					} catch (Throwable e) {
						Log.e(true, TAG, "Error starting Store activity following a long click on the store balance", e);
					}
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		} else {
			mCreditsBalanceButton.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	final void completeUnlockIconSequence(final TeltevikLockedIconHelper.CompleteIconUnlockSequenceData data) {
		// we first check if the popup window is still showing
		// if not, the user is not supposed to be here anymore
		if (mPopup != null && !mPopup.isShowing()) {			
			Log.w(true, TAG, "Received request to complete unlock sequence, "	+ "but the popup is no longer showing");
			return;
		}
		// Credits are deducted here. The balance text only changes when the credits fade-out ends.
		TeltevikStoreManager.unlockIconAndDecreaseCredits(mSourceScreen, data.icon.getId());

		// Changing credits balance
		if (!mCreditsBalanceButton.isShown()) {
			// teltevik shouldnt see changing credits balance when not shown				
		}
		final AnimationSet credits = getCreditsChangeAnimation();
		// making sure the icon is visible for the animation.
		if (Utils.isAndroidVersionAtLeast(11)) {
			data.img.setAlpha(1.0f);
		} else {
			data.img.setAlpha(255);
		}

		final AlphaAnimation imgAnimation = new AlphaAnimation(TeltevikPrivateConfig.getInstance().lockedIconAlpha, 1);
		// 1200 ms must match the delay of the runnable that hides the lock and fires the click.
		imgAnimation.setDuration(1200);
		imgAnimation.setStartOffset(0);
		imgAnimation.setInterpolator(new AccelerateInterpolator());
		final AlphaAnimation lockAnimation = new AlphaAnimation(1, 0);
		lockAnimation.setDuration(1200);
		lockAnimation.setStartOffset(0);
		lockAnimation.setInterpolator(new DecelerateInterpolator());

		data.img.startAnimation(imgAnimation);
		data.lock.startAnimation(lockAnimation);
		mCreditsBalanceButton.startAnimation(credits);
		
		MediaPlayer mediaPlayer;
		try {
			mediaPlayer = MediaPlayer.create(data.img.getContext(), R.raw.teltevik_unlock_icon_sound);
			if (mediaPlayer == null){
				Log.e(true, TAG, "Failed to create media player for the unlock icon");
			} else {
				// The player is released only through the completion listener. A null from
				// create() is logged and the sound is skipped.
				mediaPlayer.start();
				// release the player once the sound finished playing
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						try {
							mediaPlayer.release();
						} catch (Throwable e) {
							Log.e(true, TAG, "Caught Exception while completing playing a sound");
						}
					}
				});
			}
		} catch (Throwable e) {
			Log.e(true, TAG, "Caught exception while creating media player for the unlock icon");
		}
	
		// After animations finished, leave icon visible, and make popup window
		// accessible.
		data.img.postDelayed(
				new NonThrowingRunnable(TAG, "conmpleting unlock icon sequence after animations finish",
						"") {								
					public void innerRun() {
						data.lock.setVisibility(View.GONE);
						callOnItemClickedListener(data.iconClickedContext);					
					}
				}, 1200);
	}
	
	final AnimationSet getCreditsChangeAnimation() {
		// The set does not share interpolators, so each fade keeps its own. The fade-out runs
		// first for 300 ms, then the fade-in for 300 ms.
		final AnimationSet credits = new AnimationSet(false);
		final AlphaAnimation fadeInCreditsAnimation = new AlphaAnimation(0, 1);
		fadeInCreditsAnimation.setDuration(300);
		fadeInCreditsAnimation.setStartOffset(300);
		fadeInCreditsAnimation.setFillEnabled(true);
		fadeInCreditsAnimation.setFillBefore(false);
		fadeInCreditsAnimation.setInterpolator(new AccelerateInterpolator());
		final AlphaAnimation fadeOutCreditsAnimation = new AlphaAnimation(1, 0);
		// The new balance text is set when the fade-out ends, not at the start.
		fadeOutCreditsAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					mCreditsBalanceButton.setText(Integer.toString(TeltevikStoreManager.getUserCreditsLeft()));
				} catch (Throwable e) {
					Log.e(true, TAG, "Caught an Exception in onAnimationEnd", e);
				}
			}
		});
		fadeOutCreditsAnimation.setDuration(300);
		fadeOutCreditsAnimation.setStartOffset(0);
		fadeOutCreditsAnimation.setFillEnabled(true);
		fadeOutCreditsAnimation.setFillAfter(false);
		fadeOutCreditsAnimation.setInterpolator(new DecelerateInterpolator());
		credits.addAnimation(fadeOutCreditsAnimation);
		credits.addAnimation(fadeInCreditsAnimation);
		credits.setRepeatCount(0);
		return credits;
	}

	final void callOnItemClickedListener(Object payload) {
		if (mOnItemContainingLockedIconClickListener != null) {
			mOnItemContainingLockedIconClickListener.onItemClick(payload);
		}

	}

	final void launchCreditsStore(TeltevikLockedIconHelper.CompleteIconUnlockSequenceData data) {
		// we first check if we didnt get here because of a textview clicked
		// on the credits balance view
		final boolean currentlyLookingAtStoreBalance = data == null;
		Intent intent = new Intent(mCreditsBalanceButton.getContext(), TeltevikCreditsStoreActivity.class);
		// we make sure only one store can be open at a time.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.teltevik.GENERATED_BY_TRYING_TO_UNLOCK_ICON", !currentlyLookingAtStoreBalance);

		String iconTryingToUnlock = null;
		if (!currentlyLookingAtStoreBalance) {
			// to track which icon was trying to be unlocked, whether the user
			// finally unlocked it in the store or not (tracked in analytics
			// reporter)
			iconTryingToUnlock = data.icon.getId().id;
			intent.putExtra("com.teltevik.ICON_TRYING_TO_UNLOCK", iconTryingToUnlock);
		}

		// A fresh id per launch ties this intent to the analytics events reported for it.
		String uniqueId = UUID.randomUUID().toString();
		intent.putExtra("com.teltevik.ID", uniqueId);
		intent.putExtra("com.teltevik.SOURCE_SCREEN", mSourceScreen);

		final int userCreditsLeftBeforeStore = TeltevikStoreManager.getUserCreditsLeft();
		GoogleAnalyticsReporter.reportEvent(TeltevikConfiguration.Verbosity.Info, "Store",
				"Open Store", currentlyLookingAtStoreBalance ? "clicked on store balance" : iconTryingToUnlock,
						userCreditsLeftBeforeStore);
		AnalyticsReporter.reportStoreEvent(AnalyticsReporter.StoreEventAction.launchingStore, uniqueId, userCreditsLeftBeforeStore,
				0, 0, !currentlyLookingAtStoreBalance, iconTryingToUnlock,
				mSourceScreen, null, null, null);
		// right before launching the activity, give whoever is listening an update.
		if (mStoreLaunchListener != null){
			mStoreLaunchListener.onStoreAboutToLaunch();					
		}
		
		// got to set this, because we will hide the keyboard, and when
		// the store is closed, the child activity do not toggle
		// the keyboard, just this(parent) activity
		setLaunchedStoreParams(data);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null){
			imm.hideSoftInputFromWindow(mAnchorView.getApplicationWindowToken(), 0);
		}
		(currentlyLookingAtStoreBalance ? mCreditsBalanceButton.getContext() : data.img.getContext()).startActivity(intent);
		
		try {
			// Polling runs on the anchor view's handler, which drives the return check.
			mAnchorView.post(mCheckReturnFromStoreRunnable);
		} catch (Throwable e) {
			Log.e(true, TAG, "Caught Exception in posting mCheckReturnFromStoreRunnable", e);
		}
		Log.i(TAG, "Starting the credits store "	+ (currentlyLookingAtStoreBalance ? "following a click on the store balance" : ""));
	}

	private void setLaunchedStoreParams(TeltevikLockedIconHelper.CompleteIconUnlockSequenceData lastCompleteIconUnlockSequenceData) {
		boolean fromButton = lastCompleteIconUnlockSequenceData == null;
		// Exactly one of the two flags is true after every launch.
		launchedStoreFromTryingToUnlockIcon = fromButton ? false : true;
		launchedStoreFromButton = fromButton;
		this.lastCompleteIconUnlockSequenceData = lastCompleteIconUnlockSequenceData;
		verticalLocationOfAnchorOnScreenBeforeStoreLaunched = getAnchorViewLocationOnScreen();
	}

	private void resetLaunchedStoreParams() {
		launchedStoreFromTryingToUnlockIcon = false;
		launchedStoreFromButton = false;
		this.lastCompleteIconUnlockSequenceData = null;
	}
	
	private void validateConstructorParam(Object value, String valueName){
		if (value == null){
			throw new IllegalArgumentException("Null param: " + valueName);
		}
	}
	
	/**
	 * The value is only compared before and after the store. For example, y 900 plus bottom 1200
	 * gives 2100.
	 */
	private int getAnchorViewLocationOnScreen(){
		Rect r = new Rect();
		mAnchorView.getWindowVisibleDisplayFrame(r);
		int[] location = new int[2]; 
		mAnchorView.getLocationOnScreen(location);
		return location[1] + r.bottom;
	}	

	/**
	 * Carries the clicked icon, its image and lock views, and the click payload from the click until
	 * the unlock completes, possibly across a store round trip.
	 */
	static class CompleteIconUnlockSequenceData {

		final TeltevikLockedIconHelper helper;
		final Object iconClickedContext;
		final ImageView img;
		final ImageView lock;
		final TeltevikAssetInfoBase icon;
		public CompleteIconUnlockSequenceData(
				TeltevikLockedIconHelper helper,
			TeltevikAssetInfoBase icon, ImageView lock, ImageView img, Object iconClickedContext) {
		
			this.helper = helper;
			this.iconClickedContext = iconClickedContext;
			this.img = img;
			this.lock = lock;
			this.icon = icon;
		}	
	}

	/**
	 * Receives the payload of a clicked item, called after any unlock completes.
	 */
	public interface OnItemContainingLockedIconClickListener{
	
		/** Called on a click on some item that includes a locked icon */
		void onItemClick(Object clickedObject);
	}

	/**
	 * Callbacks around opening and closing the credits store.
	 */
	public interface OnStoreAboutToLaunchListener{
		/** Called right before the store is about to be launched */
		void onStoreAboutToLaunch();
	
		/** Called after the store was closed and before the icon unlock complete sequence starts */
		void onStoreClosing();
	}
}
