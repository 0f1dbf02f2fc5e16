/*
 * Turns a caller-supplied view into a toggle that opens a bottom-anchored PopupWindow of emoticon
 * pages, sized to the soft keyboard height measured for the current orientation.
 * makeButtonTeltevikEmoticonsButton must run first: it stores the context, views and listener that
 * every other method reads, inflates the popup content once, and installs the click handler and a
 * global-layout listener. The layout listener infers keyboard visibility from the visible display
 * frame, records per-orientation heights, and swaps the placeholder, padding and button image.
 * Picked icons are inserted into the edit text and reported. A static set of opened popups backs
 * the static dismiss and query methods, and LastPagesLocation keeps the selected tab, category,
 * family and table across openings.
 */
package com.teltevik.emoticons.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.AniwaysDirectionalViewPager;
import android.support.v4.view.AniwaysDirectionalViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.teltevik.Teltevik;
import com.teltevik.TeltevikEditText;
import com.teltevik.TeltevikEditText.RecognizedPhrase;
import com.teltevik.AssetType;
import com.teltevik.ITeltevikReplacementSpan.IconSelectionOrigin;
import com.teltevik.ITeltevikReplacementSpan.ImageSpanMetadata;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.AnalyticsReporter.PhrasesEventAction;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.analytics.utils.AndroidUtils;
import com.teltevik.analytics.utils.ContextualEventData;
import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.data.TeltevikBackendSyncRequester;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikLockedIconHelper;
import com.teltevik.data.TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStoreManager;
import com.teltevik.data.InMemoryDbMetaDataHolder;
import com.teltevik.data.InMemoryOnDemandConfiguration;
import com.teltevik.data.Phrase;
import com.teltevik.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Both store callbacks below have empty bodies, so the store opening or closing changes no state
 * here.
 */
public class TeltevikEmoticonsButtonMaker implements TeltevikLockedIconHelper.OnStoreAboutToLaunchListener {

	private static final String TAG = "TeltevikEmoticonsButtonMaker";
	View mButton;
	ViewGroup mParentLayout;
	PopupWindow popupWindow;
	EmoticonAssetsPagerAdapter mPagerAdapter;
	Context mContext;
	Teltevik.OnTeltevikEmoticonsKeyboardListener mStateChangeListener;
	/**
	 * Created on the first successful click and then reused for later popups, because
	 * isInstanceRelevantForParser always returns true.
	 */
	LastPagesLocation mLastPagesLocation;
	/**
	 * Set when a popup is shown; the dismiss listener uses it as the start time of the
	 * time-in-popup report.
	 */
	protected long mStartUserInPopupTime;
	private boolean mUsePadding;
	private TeltevikEditText mEditText;
	/**
	 * Recorded each time the popup opens; the layout listener compares it with the live
	 * orientation to detect a rotation while the popup is showing.
	 */
	int previousOrientation;
	/**
	 * Last gap between the display height and the visible frame bottom; only a change in this gap
	 * makes the layout listener re-evaluate keyboard visibility.
	 */
	int previousHeightDiffrence = 0;
	/**
	 * 100dp converted to pixels (200px at density 2.0); a gap larger than this is taken to mean
	 * the soft keyboard is open.
	 */
	int estimatedKeyboardHeight;
	boolean isKeyBoardVisible;
	private LinearLayout emoticonsPlaceholder;
	private int keyboardHeightPortrait;
	private int keyboardHeightLandscape;
	/**
	 * Extra pixels added to a measured keyboard height so the popup never drops below the minimum
	 * height in the dimen resource.
	 */
	private int deltaFromOpenedKeyboardLandscape;
	private int deltaFromOpenedKeyboardPortrait;
	private View popUpView;
	/**
	 * Reset on each opening and sent as the label of the timing report on dismiss.
	 */
	int mNumberOfEmoticonsPicked = 0;
	/**
	 * This value and the next start with different values, so they cannot match before both have
	 * been recorded; equality later means the button's down event was the same event the popup
	 * interceptor saw.
	 */
	long mTimeOfLastEventThatClosedThePopup = -3;
	long mTimeOfLastDownEventOnEmoticonsButton = -4;
	/**
	 * Static and shared by all instances; created lazily on the first opening, filled on show and
	 * emptied by each popup's dismiss listener.
	 */
	static HashSet<PopupWindow> sOpenedPopups;

	/**
	 * Returns true only when the button, placeholder and edit text are all non-null. A null button
	 * sets nothing up and returns false. A null parentLayout throws at getContext, and any
	 * Throwable is caught, so the method returns false. The result is assigned only as the last
	 * step, so any earlier failure also yields false.
	 */
	@SuppressLint("InflateParams")
	public boolean makeButtonTeltevikEmoticonsButton(final View emoticonsButton, final LinearLayout emoticonsPlaceholder, final ViewGroup parentLayout, final TeltevikEditText editText,
			final Teltevik.OnTeltevikEmoticonsKeyboardListener stateChangeListener,
			boolean usePadding) {
		boolean ret = false;
		try {
			Log.i(TAG, "Making Teltevik Emoticons Button");
			if (emoticonsButton == null) {
				Log.w(false, TAG,
						"There is no button yet in the parent layout, so not setting up anything");
			} else {
				if (editText == null) {
					Log.w(
							false, TAG,
							"There is no TeltevikEditText yet to attach to the emoticons on demand button, so icons that are picked will not go anywere..");
				}
				mEditText = editText;
				mParentLayout = parentLayout;
				mContext = mParentLayout.getContext();
				mButton = emoticonsButton;
				mStateChangeListener = stateChangeListener;
				mUsePadding = usePadding;
				this.emoticonsPlaceholder = emoticonsPlaceholder;

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated once with no parent; this same view becomes the content of every
				// PopupWindow created on later clicks.
				popUpView = inflater.inflate(
						R.layout.teltevik_emoticons_button_popup, null);

				estimatedKeyboardHeight = (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
								mContext.getResources().getDisplayMetrics()));

				// Must follow the field assignments above, because setButtonImage reads mButton
				// and changeKeyboardHeight reads mContext and emoticonsPlaceholder.
				setupEmoticonsButton(emoticonsButton, mParentLayout);
				// Seeds both orientations with their resource minimum heights, so each delta
				// starts at 0. Portrait is applied last, so the placeholder is left with the
				// portrait height.
				changeKeyboardHeight(
						Configuration.ORIENTATION_LANDSCAPE,
						(int) mContext
								.getResources()
								.getDimension(
										R.dimen.teltevik_keyboard_height_landscape));
				changeKeyboardHeight(
						Configuration.ORIENTATION_PORTRAIT,
						(int) mContext
								.getResources()
								.getDimension(
										R.dimen.teltevik_keyboard_height_portrait));
				setupKeyboardHeightUpdater(mParentLayout);
				// Any exception thrown before this line leaves ret false.
				ret = (emoticonsPlaceholder != null && editText != null);
			}
		} catch (Throwable e) {
			Log.e(true,
					TAG,
					"Caought Exception which making an Teltevik Emoticons Button",
					e);
		}
		return ret;
	}

	private void setupEmoticonsButton(final View emoticonsButton,
			final ViewGroup parentLayout) {

		setButtonImage(EmoticonsButtonImageType.Smiley);

		// Only records the time of the down event. Returning false lets the normal click handling
		// run afterwards.
		emoticonsButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.i(TAG,
								"Time of last event on emoticons button: "
										+ mTimeOfLastDownEventOnEmoticonsButton);
						mTimeOfLastDownEventOnEmoticonsButton = event.getEventTime();
					}
				} catch (Throwable e) {
					Log.e(true, TAG,
							"Caught Exception in onTouch of Emoticons button",
							e);
				}
				return false;
			}
		});

		emoticonsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Runs on every click, including the clicks that only close the popup.
					TeltevikBackendSyncRequester
							.requestSyncWithServerIfNecessary();
					// The button acts as a toggle: a click while the popup is showing closes it
					// and does nothing else.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						Log.i(TAG, "(Time of event that closed popup" + mTimeOfLastEventThatClosedThePopup + ". Time of last event on emoticons button: " + mTimeOfLastDownEventOnEmoticonsButton);
						// A tap outside the popup that lands on this button first reaches the
						// popup interceptor and dismisses the popup. The click that follows then
						// finds the popup closed; matching event times identify that case so the
						// popup is not reopened immediately.
						if (mTimeOfLastEventThatClosedThePopup == mTimeOfLastDownEventOnEmoticonsButton) {
							Log.i(TAG, "detected click on emoticons button that was the click that closed the popup, so not opening the popup again");
							return;
						}
						// Recorded so the layout listener can detect a rotation that happens while
						// this popup is open.
						previousOrientation = mContext.getResources().getConfiguration().orientation;
						// With no configuration loaded, only a toast is shown; no popup, location
						// object or listener call is created.
						if (InMemoryOnDemandConfiguration.isEmpty()) {
							Log.i(TAG,
									"Not showing Emoticons button content because there is no content yet. Version is: "
											+ InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
							Toast.makeText(
									mContext,
									"The button will be available in a few seconds",
									Toast.LENGTH_LONG).show();
							return;
						}

						if (mLastPagesLocation == null || !mLastPagesLocation.isInstanceRelevantForParser()) {
							mLastPagesLocation = new LastPagesLocation(
									TeltevikEmoticonsButtonMaker.this);
						}
						AssetType[] assetTypesInOrder = InMemoryOnDemandConfiguration
								.getInstance().getAssetTypesInOrder();
						if (assetTypesInOrder == null || assetTypesInOrder.length < 1) {
							Log.i(TAG,
									"Not showing Emoticons button content because there are no asset types defined. Version is: "
											+ InMemoryDbMetaDataHolder.concatinatedAssetsVersions);
							Toast.makeText(
									mContext,
									"The button is not available as there is currently no content for it",
									Toast.LENGTH_LONG).show();
							return;
						}

						long performanceStartTime = System.currentTimeMillis();

						// Icons of the phrases recognized in the current text are passed as the
						// first page of the pager.
						List<TeltevikAssetInfoBase> geniousModeIcons = getIconsForGeniousMode();
						// Builds a brand-new PopupWindow and stores it in popupWindow; the
						// following lines operate on that new window.
						setupPopUpView(geniousModeIcons);
						mNumberOfEmoticonsPicked = 0;
						mStartUserInPopupTime = System.currentTimeMillis();
						if (sOpenedPopups == null) {
							sOpenedPopups = new HashSet<PopupWindow>();
						}
						sOpenedPopups.add(popupWindow);

						// Offset the popup above the navigation bar when the keyboard is hidden
						int navigationBarHeight = 0;
						try {
							// Applied only when the keyboard is hidden on API 21 or later.
							// Example: a screen height of 1920 and a visible frame bottom of 1776
							// lift the popup by 144px. Any failure leaves the offset at 0.
							if (!isKeyBoardVisible && Utils.isAndroidVersionAtLeast(21)) {
								Point screenDimentions = AndroidUtils.getScreenDimentions(mContext);
								Rect veiwRectangle = new Rect();
								mParentLayout.getWindowVisibleDisplayFrame(veiwRectangle);
								if (screenDimentions != null && screenDimentions.y > 0
										&& veiwRectangle.bottom > 0) {
									navigationBarHeight = screenDimentions.y - veiwRectangle.bottom;
								}
							}
						} catch (Exception e) {
							Log.eToGaOnly(true, TAG,
									"Caught Exception while calculating Display info", e);
						}
						// Anchored to the bottom of the parent's window; the y offset raises the
						// popup by the computed amount.
						popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, navigationBarHeight);

						if (mStateChangeListener != null) {
							mStateChangeListener.onShow();
						}
						// The reported timing covers the content setup as well as the show call.
						AnalyticsReporter.ReportTiming(
								Verbosity.Verbose, performanceStartTime,
								"Performance", "Display Emoticons Button", "",
								TAG, "");
					}
				} catch (Throwable e) {
					Log.e(true,
							TAG,
							"Caught Exception in onClick of Emoticons button",
							e);
				}
			}
		});
	}

	/**
	 * The Rect is allocated once and refilled on every layout pass. Example: heightPixels 1920 and
	 * a frame bottom of 1100 give a gap of 820. That exceeds a 200px threshold, so the keyboard
	 * counts as visible and 820 is stored as its height.
	 */
	private void setupKeyboardHeightUpdater(final View parentView) {
		final Rect rect = new Rect();
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					parentView.getWindowVisibleDisplayFrame(rect);
					Log.d(TAG, "On Global layout");
					// Check for keyboard height changes on orientations.
					int heightDiffrence = mContext.getResources().getDisplayMetrics().heightPixels
							- rect.bottom;
					int currentOrientation = mContext.getResources().getConfiguration().orientation;

					// On rotation with the popup open, the popup is dismissed and the button is
					// clicked again 100ms later. The new popup is then built with the new
					// orientation's height, and previousOrientation is updated in onClick, so this
					// branch does not repeat. A rotation with no popup showing falls through to
					// the height check.
					if (previousOrientation != currentOrientation
							&& popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						mButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								mButton.performClick();
							}
						}, 100);
					} else if (previousHeightDiffrence != heightDiffrence) {
						// keyboard is visible/invisible!
						previousHeightDiffrence = heightDiffrence;
						// The measured gap becomes the keyboard height for the current
						// orientation. The placeholder is hidden because the keyboard now takes
						// that space. The button shows the keyboard image only if the popup is
						// open, otherwise the smiley.
						if (heightDiffrence > estimatedKeyboardHeight) {
							isKeyBoardVisible = true;
							changeKeyboardHeight(
									mButton.getResources().getConfiguration().orientation,
									heightDiffrence);
							// Also check for possible change in keyboard state.
							makePlaceholderInvisible(popupWindow != null
									&& popupWindow.isShowing() ? true : false);
						} else {
							// When the keyboard closes while the popup is showing, the placeholder
							// takes over the space the keyboard occupied beneath the popup.
							isKeyBoardVisible = false;
							if (popupWindow != null && popupWindow.isShowing()) {
								makePlaceholderVisible();
							}
						}
					}
				} catch (Throwable e) {
					Log.e(true, TAG, "Caught Exception in OnGlobalLayoutListener", e);
				}
			}
		});
	}

	/**
	 * Raw pixel heights of 100 or less are ignored entirely. The stored delta is max(0, minimum -
	 * height), so the placeholder height (height + delta) never drops below the resource minimum.
	 * Example: minimum 800 and measured 700 give delta 100, so 800 is used; measured 900 gives
	 * delta 0, so 900 is used. An unknown orientation is retried as portrait.
	 */
	final void changeKeyboardHeight(int orientation, int keyboardHeight) {
		if (keyboardHeight > 100) {
			Log.i(TAG, "Changing keyboard height to: " + keyboardHeight
					+ " . Orientation: " + orientation);
			int keyboardHeightForOrientation = keyboardHeight;
			int minKeyboardHeight;
			int paddingFromKeyboardHeightForOrientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				keyboardHeightLandscape = keyboardHeight;
				minKeyboardHeight = (int) mContext
						.getResources()
						.getDimension(
								R.dimen.teltevik_keyboard_height_landscape);
				deltaFromOpenedKeyboardLandscape = Math.max(0, minKeyboardHeight - keyboardHeight);
				paddingFromKeyboardHeightForOrientation = deltaFromOpenedKeyboardLandscape;
				Log.d(TAG, "Keyboard height is: " + keyboardHeight
						+ ". Min height is: " + minKeyboardHeight
						+ ". Delta from keyboard height is: "
						+ deltaFromOpenedKeyboardLandscape
						+ ". Orientation: Landscape");
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				keyboardHeightPortrait = keyboardHeight;
				minKeyboardHeight = (int) mContext
						.getResources()
						.getDimension(
								R.dimen.teltevik_keyboard_height_portrait);
				deltaFromOpenedKeyboardPortrait = Math
						.max(0, minKeyboardHeight - keyboardHeight);
				paddingFromKeyboardHeightForOrientation = deltaFromOpenedKeyboardPortrait;
				Log.d(TAG, "Keyboard height is: " + keyboardHeight
						+ ". Min height is: " + minKeyboardHeight
						+ ". Delta from keyboard height is: "
						+ deltaFromOpenedKeyboardPortrait
						+ ". Orientation: Portrait");
			} else {
				Log.e(true, TAG,
						"Illegal orientation, treating like portrait: "
								+ orientation);
				// The recursive call ends after one level, because portrait is handled by the
				// branch above.
				changeKeyboardHeight(Configuration.ORIENTATION_PORTRAIT,
						keyboardHeight);
				return;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					keyboardHeightForOrientation
							+ paddingFromKeyboardHeightForOrientation);
			// Without a placeholder, only the stored heights and deltas change; padding is applied
			// later by makePlaceholderVisible.
			if (emoticonsPlaceholder != null) {
				emoticonsPlaceholder.setLayoutParams(lp);
			}

		}
	}

	/**
	 * A null icon list becomes an empty one. The popup height is the stored keyboard height plus
	 * delta for the current orientation; before any keyboard is measured, these are the resource
	 * defaults.
	 */
	final void setupPopUpView(List<TeltevikAssetInfoBase> geniousModeFirstPage) {

		if (geniousModeFirstPage == null) {
			geniousModeFirstPage = new ArrayList<TeltevikAssetInfoBase>();
		}

		int popupWindowHeight = getKeyboardHeight() + getDelataFromKeyboard();
		Log.d(TAG, "Setting up popup with height: " + popupWindowHeight);

		// Created non-focusable, so the popup does not take input focus from the window holding
		// the edit text.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				popupWindowHeight, false);

		// The background drawable and the outside-touchable flag together let a touch outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext
				.getResources()));

		popupWindow.setOutsideTouchable(true);

		// Records the time of every touch the popup intercepts, including the outside touch that
		// dismisses it. Returning false keeps the normal handling, so dismissal still happens;
		// onClick compares this time with the button's down time.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					mTimeOfLastEventThatClosedThePopup = event.getEventTime();
					Log.i(TAG, "(Time of event that closed popup (in touch interceptor): " + mTimeOfLastEventThatClosedThePopup);
				} catch (Throwable e) {
					Log.e(true, TAG,
							"Caught Exception in onTouch of popup window touch interceptor",
							e);
				}
				return false;
			}
		});

		// Restores the smiley image, hides the placeholder or clears the padding, and removes the
		// window from the static set. On low-memory devices it also recycles the pager's bitmaps.
		// It then reports the time spent and the number of icons picked.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					Log.i(TAG, "Dismissing Teltevik Emoticons button popup");
					makePlaceholderInvisible(false);
					if (sOpenedPopups != null) {
						sOpenedPopups.remove(popupWindow);
					}

					if (mPagerAdapter != null) {
						TeltevikPrivateConfig privateConfig = TeltevikPrivateConfig
								.getInstance();
						if (privateConfig.isLowMemoryDevice()) {
							mPagerAdapter.recycleAllBitmaps();
						}
					}
					if (mStateChangeListener != null) {
						mStateChangeListener.onHide();
					}
					AnalyticsReporter.ReportTiming(
							Verbosity.Info, mStartUserInPopupTime,
							"User Action", "Time User Spent In Emoticons Button",
							Integer.toString(mNumberOfEmoticonsPicked), TAG,
							"Number of emoticons picked");
				} catch (Throwable e) {
					Log.e(true, TAG,
							"Caught Exception in onDismiss of popup window", e);
				}
			}
		});
		OnItemContainingLockedIconClickListener onIconClickListener;

		// The helper hands clicked items back here. Each item must be an
		// EmoticonsButtonIconClickContext, otherwise the cast throws.
		onIconClickListener = new TeltevikLockedIconHelper.OnItemContainingLockedIconClickListener() {
			@Override
			public void onItemClick(Object item) {
				EmoticonsButtonIconClickContext ctx = (EmoticonsButtonIconClickContext) item;
				onEmoticonClicked(ctx);
			}
		};

		Button creditsButton = (Button) popUpView
				.findViewById(R.id.teltevik_ebp_credits_balance);

		// The helper receives the credits button and the new popup window, along with the click
		// listener above.
		TeltevikLockedIconHelper lockedIconHelper = new TeltevikLockedIconHelper(
				onIconClickListener, null, creditsButton, popupWindow, mParentLayout, false, mContext, "IOD");

		AniwaysDirectionalViewPager pager = (AniwaysDirectionalViewPager) popUpView
				.findViewById(R.id.teltevik_ebp_icon_assets_pager);
		pager.setOffscreenPageLimit(1);
		// The adapter shares mLastPagesLocation, so page positions chosen inside it survive across
		// popup openings.
		mPagerAdapter = new EmoticonAssetsPagerAdapter(lockedIconHelper,
				mLastPagesLocation, pager.getContext(),
				geniousModeFirstPage, mEditText);
		pager.setAdapter(mPagerAdapter);

		PageIndicator indicator = (PageIndicator) popUpView
				.findViewById(R.id.teltevik_ebp_icon_assets_pager_indicator);
		indicator.setViewPager(pager);
		// Only page selection matters here: it switches the asset type and resets the lower-level
		// positions in mLastPagesLocation.
		OnPageChangeListener onPageChangeLister = new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					mLastPagesLocation.setSelectedAssetType(position);
				} catch (Throwable e) {
					Log.e(true, TAG,
							"Caught Exception in onPageSelected", e);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		indicator.setOnPageChangeListener(onPageChangeLister);
		// Restores the asset page from the previous session and then reports the resulting screen
		// view.
		indicator.setCurrentItem(mLastPagesLocation.getSelectedAssetPage());
		mLastPagesLocation.reportScreenViewEvent();

		// The height is recomputed from the current orientation's stored height and delta.
		popupWindow.setHeight(getKeyboardHeight() + getDelataFromKeyboard());
		// With the keyboard open, the popup covers it and the placeholder stays hidden. With the
		// keyboard closed, the placeholder or padding reserves the space under the popup.
		if (isKeyBoardVisible) {
			makePlaceholderInvisible(true);
		} else {
			makePlaceholderVisible();
		}
	}

	/**
	 * Iterates over a copy because each dismiss runs a listener that removes the window from
	 * sOpenedPopups. Windows that are not showing are skipped and not counted. A dismiss that
	 * throws IllegalArgumentException still counts, so the method returns true if at least one
	 * showing popup was found.
	 */
	public static boolean dismissAllOpenedButtonPopups() {
		boolean wasClosedSomePopup = false;
		try {
			Log.d(TAG, "dismissing all Emoticon Button popups");
			if (sOpenedPopups != null) {
				Log.d(TAG, "Closing opened popups");
				HashSet<PopupWindow> openedPopups = new HashSet<PopupWindow>(sOpenedPopups);
				for (PopupWindow popup : openedPopups) {
					if (!popup.isShowing()) {
						Log.w(true, TAG, "An opened emoticons button popup is not showing");
						continue;
					}
					try {
						popup.dismiss();
					} catch (IllegalArgumentException e) {
						// ignored
					}
					wasClosedSomePopup = true;
				}
			}
		} catch (Exception e) {
			Log.w(true, TAG, "caught Exception while dismissing all opened emoticons button popups", e);
		}
		return wasClosedSomePopup;
	}

	/**
	 * Iterates the live set, since nothing is removed here. Returns true at the first showing
	 * popup; stale entries are only logged.
	 */
	public static boolean isEmoticonsButtonShowing() {
		try {
			if (sOpenedPopups != null) {
				for (PopupWindow popup : sOpenedPopups) {
					if (popup.isShowing()) {
						return true;
					} else {
						Log.w(true, TAG, "An opened emoticons button popup is not showing");
						continue;
					}
				}
			}
		} catch (Throwable e) {
			Log.e(true, TAG, "Caught Exception in isEmoticonsButtonShowing", e);
		}
		return false;

	}

	/**
	 * If the icon has no primary phrase, a stub phrase built from its unicode replacement text is
	 * used. The icon is inserted over the current selection (start equals end when nothing is
	 * selected). Genius picks are reported with the phrase; other picks are reported with a label
	 * such as "Faces--Happy--2" (tab, family, page).
	 */
	final void onEmoticonClicked(EmoticonsButtonIconClickContext ctx) {

		Phrase phrase = ctx.icon.getPrimaryPhrase();
		if (phrase == null) {
			Log.e(true, TAG, "There is no primary phrase for icon: "
					+ ctx.icon.getId().toString());
			String actualTerm = ctx.icon.getUnicodeToReplaceText();
			phrase = Phrase.createStubPhrase(actualTerm, actualTerm,
					ctx.icon.getId(), "unknown");
		}
		if (mEditText != null) {
			int startPosition = mEditText.getSelectionStart();
			int endPosition = mEditText.getSelectionEnd();
			ImageSpanMetadata imageMetadata = new ImageSpanMetadata(ctx.icon,
					IconSelectionOrigin.TeltevikKeyboard);
			mEditText.insetTextCoveredWithIcon(ctx.icon, startPosition,
					endPosition, phrase, imageMetadata, true);
		}
		String assetId = ctx.icon.getId().toString();
		if (ctx.isGeniousIcon) {
			GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
					"Picked Icon in Emoticons button - genious - android",
					phrase.getPhraseSubPhraseString(), assetId, 0L);
		}else {
			GoogleAnalyticsReporter.reportEvent(Verbosity.Info,
					"Picked Icon in Emoticons button - android",
					ctx.tabName + "--" + ctx.familyName + "--" + ctx.pageNumber,
					assetId, 0L);
		}
		PhrasesEventAction action = PhrasesEventAction.selected;
		Phrase userEnteredPhrase = phrase;
		TeltevikAssetInfoBase[] icons = new TeltevikAssetInfoBase[] { ctx.icon };
		// Whether the icon is unlocked in the store is reported as whether it is a default icon.
		boolean isDefaultIcon = TeltevikStoreManager.isIconUnlocked(ctx.icon.getId());
		ImageSpanMetadata emoticonMetadata = new ImageSpanMetadata(ctx.icon,
				IconSelectionOrigin.TeltevikKeyboard);
		int iconTabPosition = -1;
		// On tab 0, the icon's own family name is reported instead of the click context's family
		// name.
		ContextualEventData contextData = new ContextualEventData(
				action, mEditText == null ? null : mEditText.getMessageId(), userEnteredPhrase,
				null, icons, isDefaultIcon,
				null, ctx.isGeniousIcon,
				ctx.tabName, ctx.tabNumber,
				ctx.tabNumber == 0 ? ctx.icon.getFamily() : ctx.familyName,
				ctx.familyNumber, ctx.pageNumber, ctx.numPages,
				ctx.position, ctx.positionOutOf, ctx.row,
				ctx.column, ctx.numRows, ctx.numColumns,
				0, null, null, emoticonMetadata,
				iconTabPosition, null, null);
		AnalyticsReporter.reportOnDemandIconSelectedlEvent(contextData);

		// Every pick is added to the recents. The adapter is refreshed only when the pick came
		// from outside the recents tab. mPagerAdapter is already set, because clicks can only come
		// from a popup built by setupPopUpView.
		TeltevikRecentIconsManager.addRecentIcon(ctx.icon.getId());
		if (!ctx.isFromRecentsTab) {
			mPagerAdapter.notifyDataSetChanged();
		}
		++mNumberOfEmoticonsPicked;
	}

	@Override
	public void onStoreAboutToLaunch() {
	}

	@Override
	public void onStoreClosing() {
	}

	// *********** FIRE OPEN CLOSE METHODS - START ********** /
	final void makePlaceholderVisible() {
		setButtonImage(EmoticonsButtonImageType.Collapse);
		if (emoticonsPlaceholder != null) {
			emoticonsPlaceholder.setVisibility(View.VISIBLE);
		} else {
			if (mUsePadding) {
				mParentLayout.setPadding(0, 0, 0, getKeyboardHeight()
						+ getDelataFromKeyboard());
			} else {
				showSoftKeyboard();
			}
		}
	}

	/**
	 * The keyboard image means the keyboard is open under a showing popup. In padding mode only
	 * the delta remains as padding while the keyboard is open, so the keyboard plus delta still
	 * reaches the minimum height.
	 */
	final void makePlaceholderInvisible(boolean withKeyboard) {
		if (withKeyboard) {
			setButtonImage(EmoticonsButtonImageType.Keyboard);
		} else {
			setButtonImage(EmoticonsButtonImageType.Smiley);
		}
		if (emoticonsPlaceholder != null) {
			emoticonsPlaceholder.setVisibility(View.GONE);
		} else {
			if (mUsePadding) {
				mParentLayout.setPadding(0, 0, 0, withKeyboard ? getDelataFromKeyboard()
						: 0);
			}
		}
	}

	// ************* FIRE OPEN CLOSE METHODS - END ****** /

	private int getOrientation() {
		// Any orientation other than landscape or portrait is logged and treated as portrait,
		// which keeps the two getters below consistent with changeKeyboardHeight.
		int ret = mButton.getResources().getConfiguration().orientation;
		if (ret != Configuration.ORIENTATION_LANDSCAPE
				&& ret != Configuration.ORIENTATION_PORTRAIT) {
			Log.e(true, TAG, "Illegal orientation, treating like portrait: "
					+ ret);
			ret = Configuration.ORIENTATION_PORTRAIT;
		}
		return ret;
	}

	private int getDelataFromKeyboard() {
		int ret = getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? deltaFromOpenedKeyboardLandscape
				: deltaFromOpenedKeyboardPortrait;
		return ret;
	}

	private int getKeyboardHeight() {
		int ret = getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? keyboardHeightLandscape
				: keyboardHeightPortrait;
		return ret;
	}

	private static enum EmoticonsButtonImageType {
		Smiley, Keyboard, Collapse
	}

	private void setButtonImage(EmoticonsButtonImageType iconType) {
		switch (iconType) {
		case Collapse:
			setButtonResource(R.drawable.teltevik_ebp_collapse_button);
			break;
		case Keyboard:
			setButtonResource(R.drawable.teltevik_ebp_keyboard_button);
			break;
		case Smiley:
			setButtonResource(R.drawable.teltevik_ebp_icons_button);
			break;
		default:
			Log.e(true, TAG, "Illegal button image type: " + iconType);
			break;
		}
	}

	/**
	 * Images are applied only when the button is an ImageView; other button views keep their look.
	 */
	private void setButtonResource(int resId) {
		if (mButton instanceof ImageView) {
			((ImageView) mButton).setImageResource(resId);
			((ImageView) mButton).setScaleType(ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Collects the emoticon assets of every recognized phrase in text order, keeping duplicates.
	 * The list is empty when there is no edit text or nothing is recognized.
	 */
	final List<TeltevikAssetInfoBase> getIconsForGeniousMode() {

		List<TeltevikAssetInfoBase> ret = new ArrayList<TeltevikAssetInfoBase>();
		if (mEditText != null) {
			List<RecognizedPhrase> recognizedPhrases = mEditText
					.getRecognizedPhrases(false);
			if (recognizedPhrases != null && recognizedPhrases.size() > 0) {
				for (RecognizedPhrase phrase : recognizedPhrases) {
					List<TeltevikAssetInfoBase> emoticonsInfo = phrase.phrase
							.getAssetInfoByType(AssetType.Emoticons);
					if (emoticonsInfo != null && emoticonsInfo.size() > 0) {
						ret.addAll(emoticonsInfo);
					}
				}
			}
		}
		return ret;
	}

	private void showSoftKeyboard() {
		InputMethodManager mgr = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mEditText, 0);
	}

	/**
	 * Holds a four-level position: asset page, category page, family page and table number.
	 * Changing a level resets every lower level to 0 (the category resets to the Recent tab) and
	 * reports one screen view; setting an unchanged value does nothing.
	 */
	static class LastPagesLocation {
		final TeltevikEmoticonsButtonMaker maker;
		private int assetPage;
		private int categoryPage;
		private int familyPage;
		private int tableNumber;
		/**
		 * Category index used when an asset type has no tab named "Recent".
		 */
		private int NO_RECENTS_CATEGORY_EXISTS = -1;


		/**
		 * Starts on the Recent tab of the first asset type, or -1 if that type has none or no
		 * types exist.
		 */
		LastPagesLocation(TeltevikEmoticonsButtonMaker maker) {
			this.maker = maker;
			assetPage = 0;
			categoryPage = 0;
			AssetType[] assetTypesInOrder = InMemoryOnDemandConfiguration
					.getInstance().getAssetTypesInOrder();
			if (assetTypesInOrder != null && assetTypesInOrder.length > 0) {
				categoryPage = getRecentCategoryPageByAssetType(assetTypesInOrder[0]);
			}
			familyPage = 0;
			tableNumber = 0;
		}

		/**
		 * Always true, so the same instance is kept for the whole life of the maker.
		 */
		boolean isInstanceRelevantForParser() {
			return true;
		}

		boolean isCurrentCategoryTheRecentsCategory() {
			int categoryPage = getCategoryPage();
			int retentCategoryPage = getRecentCategoryPageByAssetType(getSelectedAssetType());
			boolean retCurrentCategoryImTheRecentCategory = categoryPage == retentCategoryPage;
			return retCurrentCategoryImTheRecentCategory;
		}

		AssetType getSelectedAssetType() {
			AssetType[] assetTypesInOrder = InMemoryOnDemandConfiguration
					.getInstance().getAssetTypesInOrder();
			// A page past the end yields null; the asset type array must be non-null here,
			// otherwise this throws.
			AssetType ret = assetTypesInOrder.length > assetPage ? assetTypesInOrder[assetPage]
					: null;
			return ret;
		}

		/**
		 * Selecting another asset type lands on its Recent category, or -1 if it has none.
		 */
		void setSelectedAssetType(int assetTypePage) {
			if (assetPage != assetTypePage) {
				assetPage = assetTypePage;
				categoryPage = getRecentCategoryPageByAssetType(getSelectedAssetType());
				familyPage = 0;
				tableNumber = 0;
				reportScreenViewEvent();
			}
		}

		int getCategoryPage() {
			return categoryPage;
		}

		void setCategoryPage(int categoryPage) {
			if (this.categoryPage != categoryPage) {
				this.categoryPage = categoryPage;
				familyPage = 0;
				tableNumber = 0;
				reportScreenViewEvent();
			}
		}

		/**
		 * Nothing is reported when the selected asset page has no matching type.
		 */
		public void reportScreenViewEvent() {
			AssetType assetType = getSelectedAssetType();
			if (assetType == null) {
				return;
			}
			int assetPage = getSelectedAssetPage();
			String categoryName = getCurrentCategoryName();
			int categoryPage = getCategoryPage();
			String familyName = getCurrentFamilyName();
			int familyPage = getFamilyPage();
			int tableNumber = getTableNumber();
			AnalyticsReporter.reportIconsOnDemandScreenView(
					assetType,
					assetPage,
					categoryName,
					categoryPage,
					familyName,
					familyPage,
					tableNumber);
		}

		/**
		 * Returns "default" while on the Recent tab and "Empty" when the category has no families.
		 * Otherwise the family page indexes the family list directly.
		 */
		private String getCurrentFamilyName() {
			String ret = "default";
			if (!isCurrentCategoryTheRecentsCategory()) {
				ArrayList<String> families = InMemoryOnDemandConfiguration
						.getInstance().getFamiliesInOrderForSuperCategory(
								getSelectedAssetType(),
								getCurrentCategoryName());
				ret = families.size() < 1 ? "Empty" : families.get(getFamilyPage());
			}
			return ret;

		}

		/**
		 * Any failure, such as a category page of -1 when no Recent tab exists, is caught and
		 * leaves "unknown".
		 */
		private String getCurrentCategoryName() {
			String ret = "unknown";
			try {
				InMemoryOnDemandConfiguration iodConf = InMemoryOnDemandConfiguration
						.getInstance();
				String[] tabNames = iodConf
						.getIconCategoriesInOrderByAssetType(getSelectedAssetType());
				if (tabNames != null && tabNames.length > 0) {
					ret = tabNames[getCategoryPage()];
				}
			} catch (Throwable e) {
				Log.w(true, "Caught Exception in getCurrentCategoryName()", e);
			}
			return ret;
		}

		int getFamilyPage() {
			return familyPage;
		}

		void setFamilyPage(int familyPage) {
			if (getFamilyPage() != familyPage) {
				this.familyPage = familyPage;
				tableNumber = 0;
				reportScreenViewEvent();
			}
		}

		int getTableNumber() {
			return tableNumber;
		}

		void setTableNumber(int tableNumber) {
			if (getTableNumber() != tableNumber) {
				this.tableNumber = tableNumber;
				reportScreenViewEvent();
			}
		}

		/**
		 * Case-insensitive, first match wins. Example: tabs ["Faces", "recent"] give 1, and a null
		 * tab list gives -1.
		 */
		private int getRecentCategoryPageByAssetType(AssetType assetType) {
			InMemoryOnDemandConfiguration iodConf = InMemoryOnDemandConfiguration
					.getInstance();
			final String recentCategory = "Recent";
			int ret = NO_RECENTS_CATEGORY_EXISTS;
			String[] tabNames = iodConf.getIconCategoriesInOrderByAssetType(assetType);
			if (tabNames != null) {
				for (int i = 0; i < tabNames.length; ++i) {
					if (tabNames[i].equalsIgnoreCase(recentCategory)) {
						ret = i;
						break;
					}
				}
			}
			return ret;
		}

		public int getSelectedAssetPage() {
			return assetPage;
		}
	}

}
