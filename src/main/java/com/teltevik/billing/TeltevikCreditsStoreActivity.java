package com.teltevik.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltevik.Teltevik;
import com.teltevik.Log;
import com.teltevik.R;
import com.teltevik.Utils;
import com.teltevik.analytics.AnalyticsReporter;
import com.teltevik.analytics.AnalyticsReporter.StoreEventAction;
import com.teltevik.analytics.GoogleAnalyticsReporter;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.billing.utils.IabHelper;
import com.teltevik.billing.utils.IabResult;
import com.teltevik.billing.utils.Inventory;
import com.teltevik.billing.utils.Purchase;
import com.teltevik.billing.utils.SkuDetails;
import com.teltevik.data.TeltevikConfiguration.Verbosity;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStoreManager;

import java.util.ArrayList;
import java.util.List;

public class TeltevikCreditsStoreActivity extends Activity {

	/**
	 * Intent extra key read in onCreate. Its boolean tells whether the store was opened by an
	 * attempt to unlock an icon, and the value is passed to every store analytics event.
	 */
	public static final String KEY_GENERATE_BY_TRYIMG_TO_UNLOCK_ICON = "com.teltevik.GENERATED_BY_TRYING_TO_UNLOCK_ICON";
	/**
	 * The next three keys are also intent extras. onCreate copies their string values into
	 * mIconTryingToUnlock, mSource and mStoreSessionId.
	 */
	public static final String KEY_ICON_TRYING_TO_UNLOCK = "com.teltevik.ICON_TRYING_TO_UNLOCK";
	public static final String KEY_SOURCE_SCREEN = "com.teltevik.SOURCE_SCREEN";
	public static final String KEY_ID = "com.teltevik.ID";
	/**
	 * Category passed to every GoogleAnalyticsReporter.reportEvent call in this class.
	 */
	public static final String CREDITS_PURCHASE_CATEGORY = "Store";

	/**
	 * True from onResume until onStop of the {@link TeltevikCreditsStoreActivity}.
	 */
	public static boolean sIsRunning;

	/**
	 * Placeholder text for any price part that is missing or cannot be parsed. It ends up as the
	 * button label when no price is known.
	 */
	protected static final String NOT_AVAILABLE = "N/A";
	/**
	 * Request code passed to launchPurchaseFlow. mHelper.handleActivityResult in onActivityResult
	 * picks up the result that carries it.
	 */
	static final int RC_REQUEST = 10001;

	static final String TAG = "TeltevikInAppPurchaseActivity";
	/**
	 * Set to the clicked SKU just before each purchase launch. mPurchaseFinishedListener reads it
	 * only when the returned Purchase is null, so the SKU can still be logged and reported. It is
	 * static, so it is shared by every instance of the activity.
	 */
	static String sLastPurchaseFlowSku = null;

	/**
	 * Price of one SKU in three forms: display text, amount in whole currency units, and currency
	 * code. Each setter swaps an empty or null input for "N/A" and logs an error naming the SKU,
	 * so none of the three fields is ever null or empty.
	 */
	public static class Price {
		public String priceCurrency;
		public String priceAmount;
		public String readablePrice;
		public String sku;

		/**
		 * sku is assigned first because each setter puts it into its error log.
		 */
		public Price(String readablePrice, String priceMicros, String priceCurrency, String sku) {
			this.sku = sku;
			setReadablePrice(readablePrice);
			setPriceAmount(priceMicros);
			setPriceCurrency(priceCurrency);
		}

		private void setReadablePrice(String readablePrice) {
			if (TextUtils.isEmpty(readablePrice)) {
				Log.e(true, TAG, "Readable price empty for SKU: " + sku);
				readablePrice = "N/A";
			}

			this.readablePrice = readablePrice;
		}

		/**
		 * Converts the store's micros string into whole units. For example, "4990000" / 1000000 =
		 * 4.99, stored as "4.99". An empty input, the "N/A" placeholder, or an unparsable string
		 * all give "N/A".
		 */
		private void setPriceAmount(String priceMicros) {
			if (TextUtils.isEmpty(priceMicros)) {
				Log.e(true, TAG, "Price amount empty for SKU: " + sku);
				priceAmount = "N/A";
			} else { // the Google price is in micros so we transform it.
				try {
					// The placeholder is passed through as it is. Otherwise the NOT_AVAILABLE
					// sentinel, which is built from "N/A", would fail parsing and log an error.
					if ("N/A".equals(priceMicros)) {
						priceAmount = priceMicros;
					} else {
						double priceAmountInUSD = Double.parseDouble(priceMicros) / 1000000;
						priceAmount = Double.toString(priceAmountInUSD);
					}
				} catch (Exception e) {
					Log.e(true, TAG, "Error converting price micros: " + priceMicros + ". for SKU: " + sku, e);
					priceAmount = "N/A";
				}
			}
		}

		public void setPriceCurrency(String priceCurrency) {
			if (TextUtils.isEmpty(priceCurrency)) {
				Log.e(true, TAG, "Price currency empty for SKU: " + sku);
				priceCurrency = "N/A";
			}

			this.priceCurrency = priceCurrency;
		}

		@Override
		public String toString() {
			return "Readable price: " + readablePrice + ". PriceAmount: " + priceAmount + " PriceCurrency: "
					+ priceCurrency;
		}

		/**
		 * Shared sentinel for "no price known". All six price fields start as this one instance,
		 * and getSkuPrice and getCreditsSkuToPrice return it for missing or unknown SKUs. The
		 * outer constant has to be qualified because this field's own name hides it inside Price.
		 */
		protected static final Price NOT_AVAILABLE = new Price(TeltevikCreditsStoreActivity.NOT_AVAILABLE,
				TeltevikCreditsStoreActivity.NOT_AVAILABLE, TeltevikCreditsStoreActivity.NOT_AVAILABLE,
				TeltevikCreditsStoreActivity.NOT_AVAILABLE);
	}

	// The helper object
	IabHelper mHelper;
	/**
	 * The six pack prices. Button labels and analytics events read them. onCreate replaces them on
	 * the callback path and mGotInventoryListener replaces them on the Play path. Until then they
	 * hold Price.NOT_AVAILABLE.
	 */
	Price mCreditsPrice100 = Price.NOT_AVAILABLE;
	Price mCreditsPrice250 = Price.NOT_AVAILABLE;
	Price mCreditsPrice500 = Price.NOT_AVAILABLE;
	Price mCreditsPrice1000 = Price.NOT_AVAILABLE;
	Price mCreditsPrice2000 = Price.NOT_AVAILABLE;
	Price mCreditsPrice3000 = Price.NOT_AVAILABLE;
	/**
	 * Created lazily by setWaitScreen on first use and reused after that, so show and dismiss act
	 * on the same dialog.
	 */
	ProgressDialog mProgressDialog;
	
	// True if this store activity is shown as a result of trying to unlock an
	// icon.
	boolean mStartedFollowingIconUnlock;
	/**
	 * mIconTryingToUnlock, mSource and mStoreSessionId come from the intent extras. They are only
	 * forwarded unchanged to every AnalyticsReporter.reportStoreEvent call.
	 */
	String mIconTryingToUnlock;
	String mSource;
	String mStoreSessionId;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// setFinishOnTouchOutside exists only from Honeycomb on, so both window tweaks are
			// gated on the version. Older versions clear FLAG_NOT_TOUCH_MODAL instead.
			if (!Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			}

			// The layout must be set before any findViewById below, or the button lookups would
			// return null.
			setContentView(R.layout.teltevik_credits_store_activity);

			if (Utils.isAndroidVersionAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
				setFinishOnTouchOutside(false);
			}

			// A missing key is only logged; execution goes on to read the extras anyway.
			if (getIntent() == null || getIntent().getExtras() == null
					|| !getIntent().getExtras().containsKey(KEY_GENERATE_BY_TRYIMG_TO_UNLOCK_ICON)) {
				Log.e(true, TAG, "TeltevikCreditsStoreActivity started without indication if it was a "
						+ "result of trying to unlock an icon or not..");
			}

			// Bundle.getBoolean returns false and getString returns null when the key is absent,
			// so a missing extra means "not from an icon unlock" and null strings in analytics.
			mStartedFollowingIconUnlock = getIntent().getExtras().getBoolean(KEY_GENERATE_BY_TRYIMG_TO_UNLOCK_ICON);
			mIconTryingToUnlock = getIntent().getExtras().getString(KEY_ICON_TRYING_TO_UNLOCK);
			mSource = getIntent().getExtras().getString(KEY_SOURCE_SCREEN);
			mStoreSessionId = getIntent().getExtras().getString(KEY_ID);

			Log.i(TAG, "Creating TeltevikCreditsStoreActivity " + (mStartedFollowingIconUnlock ? "" : "not ")
					+ "following trying to unlock an icon");
			
			// Opening the store changes nothing, so the balance before and after are the same
			// value and the amount is 0.
			int prevUserBalance = TeltevikStoreManager.getUserCreditsLeft();
			AnalyticsReporter.reportStoreEvent(StoreEventAction.openedStore, mStoreSessionId,
					prevUserBalance, prevUserBalance, 0, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, null, null, getPaymentMethodName());

			// Listen for the close store click
			((ImageButton) findViewById(R.id.teltevik_credits_store_close_store_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onCloseButtonClicked(arg0);
						}
					});

			// Listen for the purchase button clicks
			((Button) findViewById(R.id.teltevik_credits_store_100_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Each button passes its pack's configured SKU and credit count. The
							// SKU is read from TeltevikPrivateConfig at click time, not when the
							// listener is created.
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku100, 100);

						}
					});

			((Button) findViewById(R.id.teltevik_credits_store_250_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku250, 250);

						}
					});

			((Button) findViewById(R.id.teltevik_credits_store_500_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku500, 500);
						}
					});

			((Button) findViewById(R.id.teltevik_credits_store_1000_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku1000, 1000);
						}
					});

			((Button) findViewById(R.id.teltevik_credits_store_2000_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku2000, 2000);
						}
					});

			((Button) findViewById(R.id.teltevik_credits_store_3000_coins_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							onBuyCreditsButtonClicked(arg0, TeltevikPrivateConfig.getInstance().creditsSku3000, 3000);
						}
					});

			// Draws the balance and the "N/A" placeholders at once, before either price source
			// answers.
			updateUi(false, false);

			// A registered payment callback replaces Google Play billing completely. Prices come
			// from it synchronously and no IabHelper is created, so mHelper stays null on this
			// path.
			ITeltevikPaymentCallback paymentCallback = Teltevik.getPaymentCallback();
			if (paymentCallback == null) {
				// Show wait screen while talking to Play, setupIabHelper will
				// call updateUi
				setWaitScreen(true);
				// The wait screen stays up on success. mGotInventoryListener dismisses it once
				// inventory, and any consumption, is done.
				setupIabHelper();
			} else {
				TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
				mCreditsPrice100 = paymentCallback.getPriceForSKU(config.creditsSku100);
				mCreditsPrice250 = paymentCallback.getPriceForSKU(config.creditsSku250);
				mCreditsPrice500 = paymentCallback.getPriceForSKU(config.creditsSku500);
				mCreditsPrice1000 = paymentCallback.getPriceForSKU(config.creditsSku1000);
				mCreditsPrice2000 = paymentCallback.getPriceForSKU(config.creditsSku2000);
				mCreditsPrice3000 = paymentCallback.getPriceForSKU(config.creditsSku3000);

				// Second redraw, this time showing the callback's prices on the buttons.
				updateUi(false, false);
			}
		} catch (Throwable t) {
			// On any failure during creation, the activity stays open with the wait dialog hidden
			// and whatever prices are already known.
			Log.e(true, TAG, "Caught an Exception in onCreate of Credit Store Activity", t);
			setWaitScreen(false);
			updateUi(false, false);
		}
	}
	
	/**
	 * Returns the label attached to every analytics event: the callback's own name when a callback
	 * is registered, otherwise the fixed "Google IAP".
	 */
	final String getPaymentMethodName()
	{
		String paymentMethodName;
		
		ITeltevikPaymentCallback paymentCallback = Teltevik.getPaymentCallback();
		if (paymentCallback != null)
			paymentMethodName = paymentCallback.GetPaymentMethodName();
		else
			paymentMethodName = "Google IAP";
		
		return paymentMethodName;
	}
	
	/**
	 * Creates mHelper with the configured public key and starts its asynchronous setup. On success
	 * the listener moves straight to the inventory query and leaves the wait screen showing. Each
	 * failure branch alerts, keeps the placeholder prices and hides the wait screen.
	 */
	private void setupIabHelper() {
		String base64EncodedPublicKey = TeltevikPrivateConfig.getInstance().appPublicKeyForCreditsStore;

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				try {
					Log.d(TAG, "Setup finished.");

					// A null result is treated the same as a failed setup.
					if (result == null) {
						// Oh noes, there was a problem.
						complain("Problem setting up the store.\n\nPlease try again later.", "Problem setting in app billing. Null result");
						updateUi(false, false);
						setWaitScreen(false);
					} else if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
							complain("In-App Purchase is not setup on your device. \n\nPlease install the latest Google Play version.", "Problem setting up in-app billing: " + result + " Code: "
									+ result.getResponse() + " . Message: " + result.getMessage());
						} else {
							complain("Problem setting up In-App Purchase: " + result + "\n\nPlease try again later.", "Problem setting up in-app billing: " + result + " Code: "
									+ result.getResponse() + " . Message: " + result.getMessage());
						}
						updateUi(false, false);
						setWaitScreen(false);
					} else {
						// IAB is fully set up. Now, let's get an inventory of
						// stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						// isRetry is false here, so a first failure with response code 6 still
						// shows the alert once.
						startQueryInventory(false);
					}
				} catch (Throwable t) {
					Log.e(true, TAG, "Caught an Exception on IabSetupFinished", t);
					setWaitScreen(false);
					updateUi(false, false);
				}
			}
		});
	}
	
	

	/**
	 * ACTION_OUTSIDE events are reported as consumed and go no further. All other events get the
	 * default handling. An exception is also reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed;

		try {
			if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
				eventConsumed = true;
			} else {
				eventConsumed = super.onTouchEvent(event);
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught an Exception in onTouchEvent", t);
			eventConsumed = true;
		}

		return eventConsumed;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Three outcomes. A failure with any code other than 6 shows an alert and keeps the
		// placeholders. A failure with code 6 schedules a new query every 2 seconds and alerts
		// only on the first pass. Success loads the prices and consumes any owned credit packs.
		public void onQueryInventoryFinished(final IabResult result, final Inventory inventory, final boolean isRetry) {
			try {
				Log.d(TAG, "Query inventory finished.");

				// Is it a failure?
				if (result.isFailure() && result.getResponse() != 6) {
					complain("Failed to get prices from Google Play: " + result, "Failed to query inventory: " + result + " Code: " + result.getResponse() + " . Message: "
							+ result.getMessage());
					updateUi(false, false);
				} else if (result.isFailure() && result.getResponse() == 6) {
					// Scheduled retries pass isRetry as true through startQueryInventory, so the
					// alert appears only once per retry loop.
					if (!isRetry) // we don't want to see the pop up in every
									// loop
					{
						complain("Failed to get prices from Google Play\n\nPlease make sure there is an internet connection and try again", null);
					}

					Log.w(false, TAG, "Failed to query inventory: " + result + " Code: " + result.getResponse() + " . Message: " + result.getMessage()
							+ ". Trying again in 2 seconds");

					// new Handler() binds to the looper of the thread running this listener. The
					// retry runs there after 2000 ms.
					new Handler().postDelayed(new NonThrowingRunnable(TAG, "while starting to query inventory after previous failure", "") {
						@Override
						public void innerRun() {
							try {
								// Stops the loop once the activity is finishing or onDestroy has
								// set mHelper to null, so no query starts on a disposed helper.
								if (!isFinishing() && mHelper != null) {
									startQueryInventory(true);
								}
							} catch (IllegalStateException e) {
								// mHelper.queryInventoryAsync throws an
								// IllegalStateException while another async
								// operation is taking place, so retry later.
								Log.w(false, TAG,
										"Cannot start the async operation since there is another one taking place, so start again in 2 secs");
								// Replays the same failed result with isRetry set to true. This
								// schedules another attempt 2 seconds later without showing an
								// alert again.
								mGotInventoryListener.onQueryInventoryFinished(result, inventory, true);
							}
						}
					}, 2000);

					// Falls through to setWaitScreen(false) below, so the dialog is hidden while
					// retries go on in the background.
					updateUi(false, false);
				} else { // Got the inventory successfully
					TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();

					// Prices are loaded before consumption starts, so getCreditsSkuToPrice has
					// real values for the consumption analytics.
					mCreditsPrice100 = getSkuPrice(inventory, config.creditsSku100);
					mCreditsPrice250 = getSkuPrice(inventory, config.creditsSku250);
					mCreditsPrice500 = getSkuPrice(inventory, config.creditsSku500);
					mCreditsPrice1000 = getSkuPrice(inventory, config.creditsSku1000);
					mCreditsPrice2000 = getSkuPrice(inventory, config.creditsSku2000);
					mCreditsPrice3000 = getSkuPrice(inventory, config.creditsSku3000);

					// Check if we have purchased credits that were not consumed yet
					boolean consumptionStarted = false;
					// |= is used instead of ||, so all six SKUs are checked even after one has
					// started consuming. For example, owning both the 100 and the 500 pack starts
					// two consumeAsync calls.
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku100, 100);
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku250, 250);
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku500, 500);
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku1000, 1000);
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku2000, 2000);
					consumptionStarted |= startConsumptionFlowIfNecessary(inventory, config.creditsSku3000, 3000);
					// Returns before setWaitScreen(false), so the wait dialog stays up until
					// mConsumeFinishedListener hides it.
					if (consumptionStarted) {
						Log.i(TAG, "Started consumption flow(s), so waiting for them to finish before allowing the UI to respond");
						return; // Don't continue without the results of the
								// consumption flow(s)
					}

					// The second argument true fades the six buttons in from the locked alpha to
					// signal that prices have arrived.
					updateUi(false, true);
					Log.d(TAG, "Query inventory was successful.");
				}

				// Reached by both failure branches and by the success branch when nothing needed
				// consuming.
				setWaitScreen(false);
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			} catch (Throwable t) {
				Log.e(true, TAG, "Caught an Exception in onQueryInventoryFinished", t);
				setWaitScreen(false);
				updateUi(false, false);
			}
		}

		// Builds a Price from the inventory's SkuDetails for the SKU. It returns the shared
		// NOT_AVAILABLE sentinel when the inventory has no details for that SKU.
		private Price getSkuPrice(Inventory inventory, String sku) {
			Price skuPrice;

			SkuDetails skuDetails = inventory.getSkuDetails(sku);
			if (skuDetails == null) {
				Log.e(true, TAG, "Received null for details of SKU: " + sku);
				skuPrice = Price.NOT_AVAILABLE;
			} else {
				skuPrice = new Price(skuDetails.getPrice(), skuDetails.getPriceMicros(), skuDetails.getPriceCurrency(), sku);
			}

			return skuPrice;
		}

		// Starts consuming an owned purchase of the SKU. verifyDeveloperPayload accepts every
		// purchase, so any owned purchase is consumed. Returns true when it started, so the caller
		// knows to keep waiting.
		private boolean startConsumptionFlowIfNecessary(Inventory inventory, String sku, int amount) {
			boolean consumptionStarted = false;

			Purchase purchasedCredits = inventory.getPurchase(sku);
			if (purchasedCredits != null && verifyDeveloperPayload(purchasedCredits)) {
				Log.d(TAG, "We have credits. Consuming them.");
				GoogleAnalyticsReporter
						.reportEvent(Verbosity.Info, CREDITS_PURCHASE_CATEGORY, "Start Consumption Flow From Inventory Query-" + getPaymentMethodName(), sku, amount);
				// The balance before and after are the same here because credits are added only
				// when consumption finishes, in onFinishConsumingCredits.
				int userCreditsLeft = TeltevikStoreManager.getUserCreditsLeft();
				AnalyticsReporter.reportStoreEvent(StoreEventAction.startConsumptionFlowFromInventoryQuery, mStoreSessionId, userCreditsLeft,
						userCreditsLeft, amount, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, null, getPaymentMethodName());
				mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
				consumptionStarted = true;
			}

			return consumptionStarted;
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// The checks run in this order: null result, failed result, payload verification, null
		// purchase, then SKU match. Every branch except a successful consumption start hides the
		// wait screen and redraws. The consumption path leaves both to mConsumeFinishedListener.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

				String sku;
				// The SKU is needed for the log and analytics on every branch, so the static copy
				// of the last launched SKU stands in when no Purchase is returned.
				if (purchase == null) {
					// Try to find the SKU in our records. If we can't, it will
					// be null, which means that we'll have little information
					// for our complain method
					sku = sLastPurchaseFlowSku;
				} else {
					sku = purchase.getSku();
				}

				if (result == null) {
					complain("Failed to purchase credits.\n\nPlease try again later.", "Error purchasing credits. Result is null. SKU was: " + sku);
					setWaitScreen(false);
					updateUi(false, false);
				} else if (result.isFailure()) {
					// The code handles -1005 as a cancellation by the user: no alert is shown,
					// only a warning log and a userCancelled store event.
					if (result.getResponse() == -1005) {
						Log.w(false, TAG, "Credits purchase completed with Failure due to user cancelling. SKU was: " + sku + ". result code: " + result.getResponse()
								+ " . Result message: " + result.getMessage());					
						
						Price priceOfCreditsToPurchase = getCreditsSkuToPrice(sku);
						int creditsAmountToPurchase = getCreditsSkuToAmount(sku);
						int prevUserBalance = TeltevikStoreManager.getUserCreditsLeft();
						AnalyticsReporter.reportStoreEvent(StoreEventAction.userCancelled, mStoreSessionId, prevUserBalance,
								prevUserBalance, creditsAmountToPurchase, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, priceOfCreditsToPurchase, getPaymentMethodName());
					} else {
						Log.e(true, TAG, "Credits purchase completed with Failure. SKU was: " + sku + ". result code: " + result.getResponse() + " . Result message: "
								+ result.getMessage());
						complain("Failed to purchase credits. Reason is: " + result.getMessage() + "\n\nPlease try again later.", null);
					}
					
					setWaitScreen(false);
					updateUi(false, false);
				} else if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing credits. Authenticity verification failed.\n\nPlease try again later.", "Credits purchase completed with Failure to verify developer payload. SKU was: "
							+ sku + ". result code: " + result.getResponse() + " . Result message: " + result.getMessage() + ". Payload was: "
							+ purchase == null ? "null" : purchase.getDeveloperPayload());
					setWaitScreen(false);
					updateUi(false, false);
				} else if (purchase == null) {
					complain("Error purchasing credits. Reason is: " + result.getMessage() + "\n\nPlease try again later.", "Purchase is null although credits purchase did not completed with Failure. SKU was: " + sku + ". result code: " + result.getResponse() + " . Result message: " + result.getMessage());
					setWaitScreen(false);
					updateUi(false, false);
				} else {
					Log.d(TAG, "Purchase successful.");

					TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
					// Case-insensitive match against the six configured credit SKUs. Only these go
					// on to be consumed.
					if (sku.equalsIgnoreCase(config.creditsSku100) || sku.equalsIgnoreCase(config.creditsSku250) || sku.equalsIgnoreCase(config.creditsSku500)
							|| sku.equalsIgnoreCase(config.creditsSku1000) || sku.equalsIgnoreCase(config.creditsSku2000) || sku.equalsIgnoreCase(config.creditsSku3000)) {
						Log.d(TAG, "Purchase is credits. Starting credits consumption.");
						Price priceOfCreditsToPurchase = getCreditsSkuToPrice(sku);
						int creditsAmountToPurchase = getCreditsSkuToAmount(sku);
						GoogleAnalyticsReporter.reportEvent(Verbosity.Billing, CREDITS_PURCHASE_CATEGORY, "Credits Purchased-" + getPaymentMethodName(), priceOfCreditsToPurchase.toString(), creditsAmountToPurchase);
						// One balance reading is used as both "before" and "after" for the
						// purchase events, because the balance changes only after consumption.
						int prevUserBalance = TeltevikStoreManager.getUserCreditsLeft();
						AnalyticsReporter.reportStoreEvent(StoreEventAction.creditsPurchased, mStoreSessionId, prevUserBalance,
								prevUserBalance, creditsAmountToPurchase, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, priceOfCreditsToPurchase, getPaymentMethodName());
						
						GoogleAnalyticsReporter.reportEvent(Verbosity.Info, CREDITS_PURCHASE_CATEGORY, "Start Consumption Flow After Purchase-" + getPaymentMethodName(), sku, creditsAmountToPurchase);
						AnalyticsReporter.reportStoreEvent(StoreEventAction.startConsumptionFlowAfterPurchase, mStoreSessionId, prevUserBalance,
								prevUserBalance, creditsAmountToPurchase, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, priceOfCreditsToPurchase, getPaymentMethodName());
						// The wait dialog stays up here; onConsumeFinished hides it when the
						// consumption result arrives.
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						Log.e(true, TAG, "Finished purchase of an unknown SKU: " + sku);
						setWaitScreen(false);
						updateUi(false, false);
					}
				}
			} catch (Throwable t) {
				Log.e(true, TAG, "Caught an Exception in onIabPurchaseFinished", t);
				setWaitScreen(false);
				updateUi(false, false);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Called by IabHelper after consumeAsync, and directly by payWithCallback with a Purchase
		// and IabResult it builds. On success the SKU is mapped to its credit count and added to
		// the balance. On failure an alert is shown. Either way the balance is redrawn with
		// animation and the wait screen is hidden.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

				if (result.isSuccess()) {
					TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
					String sku = purchase.getSku();
					// The SKU is compared against the six configured SKUs in ascending pack order.
					// An unknown SKU adds no credits and is only logged.
					if (sku.equalsIgnoreCase(config.creditsSku100)) {
						onFinishConsumingCredits(100);
					} else if (sku.equalsIgnoreCase(config.creditsSku250)) {
						onFinishConsumingCredits(250);
					} else if (sku.equalsIgnoreCase(config.creditsSku500)) {
						onFinishConsumingCredits(500);
					} else if (sku.equalsIgnoreCase(config.creditsSku1000)) {
						onFinishConsumingCredits(1000);
					} else if (sku.equalsIgnoreCase(config.creditsSku2000)) {
						onFinishConsumingCredits(2000);
					} else if (sku.equalsIgnoreCase(config.creditsSku3000)) {
						onFinishConsumingCredits(3000);
					} else {
						Log.e(true, TAG, "Finished consumption of an unknown SKU: " + sku);
					}
				} else {
					// Asks the user to reopen the store. On the Play path, reopening runs the
					// inventory query, which consumes credits that are still owned.
					complain("Could not complete the purchase successfully.\n\nPlease close and reopen the store to try again\n\n" + result,
							"Error while consuming SKU: " + purchase.getSku() + ". Result code: " + result.getResponse() + " . Result message: " + result.getMessage());
				}
				// Update the UI regardless of the result we got.
				updateUi(true, false);
				setWaitScreen(false);
				Log.d(TAG, "End consumption flow.");
			} catch (Throwable t) {
				Log.e(true, TAG, "Caught an Exception in onConsumeFinished", t);
				setWaitScreen(false);
				updateUi(false, false);
			}
		}

		// Reads the balance before adding, so the event carries both values. For example, a
		// balance of 40 plus a 250 pack reports 40 before and 290 after. It then plays a
		// confirmation sound, and a failure to play it only logs.
		private void onFinishConsumingCredits(int creditsAmount) {
			int prevBalance = TeltevikStoreManager.getUserCreditsLeft();
			TeltevikStoreManager.addUserCreditsAvailable(creditsAmount);
			GoogleAnalyticsReporter.reportEvent(Verbosity.Info, CREDITS_PURCHASE_CATEGORY, "Finish Consumption Flow-" + getPaymentMethodName(), "Credits before raise: " + Integer.toString(prevBalance), creditsAmount);
			AnalyticsReporter.reportStoreEvent(StoreEventAction.finishedConsumptionFlow, mStoreSessionId, prevBalance,
					prevBalance + creditsAmount, creditsAmount, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, null, null, getPaymentMethodName());
			Log.i(TAG, "Finished consumption flow of " + creditsAmount + " credits");
			try {
				// MediaPlayer.create returns null when it cannot prepare the resource, which the
				// branch below handles.
				MediaPlayer boughtCreditsSound = MediaPlayer.create(TeltevikCreditsStoreActivity.this,
						R.raw.teltevik_bought_credits_sound);
				if (boughtCreditsSound == null) {
					Log.e(true, TAG, "Failed to create media player for the bought credits sound");
				} else {
					boughtCreditsSound.start();
					// The completion listener releases the player once the sound ends, so each
					// purchase's player frees its resources itself.
					boughtCreditsSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mp.release();
							} catch (Throwable t) {
								Log.e(true, TAG, "Caught Exception while completing playing a sound");
							}
						}
					});
				}
			} catch (Throwable t) {
				Log.e(true, TAG, "Caught exception while creating media player for the bought credits sound");
			}
		}
	};

	/**
	 * Maps a configured credit SKU to its pack size, comparing case-insensitively. Any other SKU
	 * is logged and gives 0, so analytics for it report 0 credits.
	 */
	final int getCreditsSkuToAmount(String sku) {
		int amountForSku;

		TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		if (sku.equalsIgnoreCase(config.creditsSku100)) {
			amountForSku = 100;
		} else if (sku.equalsIgnoreCase(config.creditsSku250)) {
			amountForSku = 250;
		} else if (sku.equalsIgnoreCase(config.creditsSku500)) {
			amountForSku = 500;
		} else if (sku.equalsIgnoreCase(config.creditsSku1000)) {
			amountForSku = 1000;
		} else if (sku.equalsIgnoreCase(config.creditsSku2000)) {
			amountForSku = 2000;
		} else if (sku.equalsIgnoreCase(config.creditsSku3000)) {
			amountForSku = 3000;
		} else {
			Log.e(true, TAG, "Unknown SKU: " + sku);
			amountForSku = 0;
		}

		return amountForSku;
	}

	/**
	 * Returns the current price field for the SKU. Before prices are loaded, or for an unknown
	 * SKU, this is the shared NOT_AVAILABLE sentinel, whose toString shows "N/A" for every part.
	 */
	final Price getCreditsSkuToPrice(String sku) {
		Price priceForSku;

		TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		if (sku.equalsIgnoreCase(config.creditsSku100)) {
			priceForSku = mCreditsPrice100;
		} else if (sku.equalsIgnoreCase(config.creditsSku250)) {
			priceForSku = mCreditsPrice250;
		} else if (sku.equalsIgnoreCase(config.creditsSku500)) {
			priceForSku = mCreditsPrice500;
		} else if (sku.equalsIgnoreCase(config.creditsSku1000)) {
			priceForSku = mCreditsPrice1000;
		} else if (sku.equalsIgnoreCase(config.creditsSku2000)) {
			priceForSku = mCreditsPrice2000;
		} else if (sku.equalsIgnoreCase(config.creditsSku3000)) {
			priceForSku = mCreditsPrice3000;
		} else {
			Log.e(true, TAG, "Unknown SKU: " + sku);
			priceForSku = Price.NOT_AVAILABLE;
		}

		return priceForSku;
	}

	/**
	 * Requests inventory for all six credit SKUs so the listener can read SkuDetails for each of
	 * them. isRetry is only passed through to mGotInventoryListener to control the alert. It needs
	 * mHelper, so it is used only on the Play path.
	 */
	final void startQueryInventory(boolean isRetry) {
		List<String> skuList = new ArrayList<String>();
		TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
		skuList.add(config.creditsSku100);
		skuList.add(config.creditsSku250);
		skuList.add(config.creditsSku500);
		skuList.add(config.creditsSku1000);
		skuList.add(config.creditsSku2000);
		skuList.add(config.creditsSku3000);
		Log.i(TAG, "Starting to query inventory");
		mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener, isRetry);
	}

	/**
	 * finish() leads to onDestroy, which disposes the billing helper.
	 */
	final void onCloseButtonClicked(View arg0) {
		try {
			finish();
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught Exception while closing Credit Store Activity", t);
		}
	}

	/**
	 * Reports the start event, shows the wait screen, records the SKU and then launches the
	 * purchase. On the callback path the whole purchase and crediting finish inside this call. On
	 * the Play path the result arrives later through onActivityResult.
	 */
	final void onBuyCreditsButtonClicked(View arg0, String sku, int amount) {
		try {
			Log.d(TAG, "Buy credits button clicked. SKU: " + sku + ". amount: " + amount);
			GoogleAnalyticsReporter.reportEvent(Verbosity.Info, CREDITS_PURCHASE_CATEGORY, "Start Purchase Credits-" + getPaymentMethodName(), sku, amount);
			int prevBalance = TeltevikStoreManager.getUserCreditsLeft();
			AnalyticsReporter.reportStoreEvent(StoreEventAction.startPurchseCredits, mStoreSessionId, prevBalance, prevBalance,
					amount, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, null, getPaymentMethodName());
			setWaitScreen(true);

			Log.d(TAG, "Launching purchase flow for credits.");
			try {
				// Recorded before launching, so mPurchaseFinishedListener can still name the SKU
				// if the purchase comes back null.
				sLastPurchaseFlowSku = sku;
				ITeltevikPaymentCallback paymentCallback = Teltevik.getPaymentCallback();
				if (paymentCallback != null) {
					payWithCallback(sku, paymentCallback);
				} else {
					mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, "");
				}
			} catch (IllegalStateException e) {
				// An IllegalStateException from the launch is shown as billing not being set up on
				// the device. The wait screen is then hidden.
				complain("In App Purchase is not setup on your device. \n\nPlease install the latest Google Play version.", null);
				setWaitScreen(false);
				updateUi(false, false);
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught an Exception in onBuyCreditsButton. SKU: " + sku + " . Amount: " + amount, t);
			setWaitScreen(false);
			updateUi(false, false);
		}
	}

	/**
	 * Runs a synchronous payment through the callback. OK for a credit SKU sends the same
	 * analytics as the Play path and then credits the pack by passing a success result to
	 * mConsumeFinishedListener. Rejected and Error pass failure results, so that listener shows an
	 * alert and hides the wait screen.
	 */
	private void payWithCallback(String sku, ITeltevikPaymentCallback paymentCallback) {
		PaymentStatus status = paymentCallback.pay(sku);
		switch (status) {
		case OK:
			// Only credits SKUs start the consume flow
			TeltevikPrivateConfig config = TeltevikPrivateConfig.getInstance();
			if (sku.equalsIgnoreCase(config.creditsSku100) || sku.equalsIgnoreCase(config.creditsSku250) || sku.equalsIgnoreCase(config.creditsSku500)
					|| sku.equalsIgnoreCase(config.creditsSku1000) || sku.equalsIgnoreCase(config.creditsSku2000) || sku.equalsIgnoreCase(config.creditsSku3000)) {
				Log.d(TAG, "Purchase is credits. Starting credits consumption.");
				Price priceOfCreditsToPurchase = getCreditsSkuToPrice(sku);
				int creditsAmountToPurchase = getCreditsSkuToAmount(sku);
				int userCreditsLeft = TeltevikStoreManager.getUserCreditsLeft();
				GoogleAnalyticsReporter.reportEvent(Verbosity.Billing, CREDITS_PURCHASE_CATEGORY, "Credits Purchased-" + getPaymentMethodName(), priceOfCreditsToPurchase.toString(), creditsAmountToPurchase);
				AnalyticsReporter.reportStoreEvent(StoreEventAction.creditsPurchased, mStoreSessionId, userCreditsLeft,
						userCreditsLeft, creditsAmountToPurchase, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, priceOfCreditsToPurchase, getPaymentMethodName());
				GoogleAnalyticsReporter.reportEvent(Verbosity.Info, CREDITS_PURCHASE_CATEGORY, "Start Consumption Flow After Purchase-" + getPaymentMethodName(), sku, creditsAmountToPurchase);
				AnalyticsReporter.reportStoreEvent(StoreEventAction.startConsumptionFlowAfterPurchase, mStoreSessionId, userCreditsLeft,
						userCreditsLeft, creditsAmountToPurchase, mStartedFollowingIconUnlock, mIconTryingToUnlock, mSource, sku, priceOfCreditsToPurchase, getPaymentMethodName());
				// The Purchase is built from the SKU alone and paired with an OK result, which
				// makes onConsumeFinished add the credits as if Play had consumed them.
				mConsumeFinishedListener.onConsumeFinished(new Purchase(sku), new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."));
			}
			break;
		case Rejected:
			Log.e(true, TAG, "Payment rejected for: " + sku);
			// Code 3 is not a success, so onConsumeFinished takes its failure branch and shows the
			// result to the user.
			mConsumeFinishedListener.onConsumeFinished(new Purchase(sku), new IabResult(3, "Rejected."));
			break;
		case Error:
			Log.e(true, TAG, "Error paying for: " + sku);
			mConsumeFinishedListener.onConsumeFinished(new Purchase(sku), new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Error."));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// mHelper recognises results for the request code it launched with and forwards them
			// to mPurchaseFinishedListener. Any other result goes to the default handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught an Exception in onActivityResult", t);
			setWaitScreen(false);
			updateUi(false, false);
		}
	}

	/**
	 * Verifies the developer payload of a purchase. The payload is not
	 * checked; every purchase is accepted.
	 */
	final boolean verifyDeveloperPayload(Purchase p) {
		boolean verified = true;	

		return verified;
	}

	@Override
	protected void onStop() {
		super.onStop();
		sIsRunning = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		sIsRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing and nulling mHelper also stops a pending inventory retry, which checks mHelper
		// for null before querying again.
		try {
			Log.d(TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
		} catch (Throwable t) {
			Log.e(true, TAG, "Caught an Exception in onDestroy", t);
		}
	}

	/**
	 * Redraws the balance, either at once or through an alpha animation that sets the new number
	 * when the fade-out ends. It always refreshes the six price labels. When asked, it fades the
	 * buttons in from the configured locked alpha.
	 */
	final void updateUi(boolean shouldAnimateCreditsBalanceUpdate, boolean shouldAnimateAddedIcons) {
		// Update credits balance
		if (shouldAnimateCreditsBalanceUpdate) // Use animation to notify the
												// user that his credits
												// balance has changed
		{
			// The set is built with false, so each child animation keeps its own interpolator:
			// accelerate for the fade-in, decelerate for the fade-out.
			AnimationSet set = new AnimationSet(false);
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(600);
			fadeIn.setStartOffset(0);
			fadeIn.setInterpolator(new AccelerateInterpolator());
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

			// The text changes only in this end callback, 600 ms after the set starts, not when
			// updateUi is called.
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Update the balance once the fade-out has finished
						TextView creditsBalanceText = (TextView) findViewById(R.id.teltevik_credits_store_credits_balance);
						creditsBalanceText.setText(Integer.toString(TeltevikStoreManager.getUserCreditsLeft()));
					} catch (Throwable t) {
						Log.e(true, TAG, "Caught an Exception in onAnimationEnd", t);
					}
				}

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});

			fadeOut.setDuration(600);
			fadeOut.setStartOffset(0);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			set.addAnimation(fadeOut);
			set.addAnimation(fadeIn);
			set.setRepeatCount(0);
			
			TextView creditsBalanceText = (TextView) findViewById(R.id.teltevik_credits_store_credits_balance);
			creditsBalanceText.startAnimation(set);
		} else {
			TextView creditsBalanceText = (TextView) findViewById(R.id.teltevik_credits_store_credits_balance);
			creditsBalanceText.setText(Integer.toString(TeltevikStoreManager.getUserCreditsLeft()));
		}

		// Update prices
		((Button) findViewById(R.id.teltevik_credits_store_100_coins_button)).setText(mCreditsPrice100.readablePrice);
		((Button) findViewById(R.id.teltevik_credits_store_250_coins_button)).setText(mCreditsPrice250.readablePrice);
		((Button) findViewById(R.id.teltevik_credits_store_500_coins_button)).setText(mCreditsPrice500.readablePrice);
		((Button) findViewById(R.id.teltevik_credits_store_1000_coins_button)).setText(mCreditsPrice1000.readablePrice);
		((Button) findViewById(R.id.teltevik_credits_store_2000_coins_button)).setText(mCreditsPrice2000.readablePrice);
		((Button) findViewById(R.id.teltevik_credits_store_3000_coins_button)).setText(mCreditsPrice3000.readablePrice);

		if (shouldAnimateAddedIcons) {
			// Set an animation that signifies locked icons became available
			AlphaAnimation changeLockedIconAnimation = new AlphaAnimation(TeltevikPrivateConfig.getInstance().lockedIconAlpha, 1.0f);
			changeLockedIconAnimation.setDuration(1200);
			changeLockedIconAnimation.setStartOffset(0);
			changeLockedIconAnimation.setInterpolator(new AccelerateInterpolator());

			((Button) findViewById(R.id.teltevik_credits_store_100_coins_button)).startAnimation(changeLockedIconAnimation);
			((Button) findViewById(R.id.teltevik_credits_store_250_coins_button)).startAnimation(changeLockedIconAnimation);
			((Button) findViewById(R.id.teltevik_credits_store_500_coins_button)).startAnimation(changeLockedIconAnimation);
			((Button) findViewById(R.id.teltevik_credits_store_1000_coins_button)).startAnimation(changeLockedIconAnimation);
			((Button) findViewById(R.id.teltevik_credits_store_2000_coins_button)).startAnimation(changeLockedIconAnimation);
			((Button) findViewById(R.id.teltevik_credits_store_3000_coins_button)).startAnimation(changeLockedIconAnimation);
		}
	}

	// Shows or hides the wait dialog
	void setWaitScreen(boolean set) {
		// The dialog is built once and reused, so later show and dismiss calls act on the same
		// instance.
		if (mProgressDialog == null) // Create if it not already exists
		{
			mProgressDialog = new ProgressDialog(TeltevikCreditsStoreActivity.this);
			mProgressDialog.setTitle("Connecting to Google Play");
			mProgressDialog.setMessage("Please wait..");
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Back while waiting closes the whole store, not just the dialog.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							finish();
							mProgressDialog.dismiss();
						} catch (Throwable t) {
							Log.e(true, TAG, "Caught an Exception in onBack of the wait dialog", t);
						}

					}
					// Returns true for every key, so the dialog consumes all key events, not only
					// Back.
					return true;
				}

			});
		}

		if (set) // Should show the wait screen
		{
			Log.i(TAG, "Setting wait screen");
			// Called unconditionally, even when the dialog is already showing.
			mProgressDialog.show();
		} else // Should dismiss the wait screen
		{
			// Dismisses only when the dialog is showing, so repeated hide calls from several error
			// paths do nothing extra.
			if (mProgressDialog.isShowing()) {
				Log.i(TAG, "Removing wait screen");
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * The user message is always shown. The detailed message is logged as an error only when it is
	 * not null, so callers pass null when the user text is enough.
	 */
	void complain(String userMessage, String detailedMessage) {
		if (detailedMessage != null) {
			Log.e(true, TAG, detailedMessage);
		}
		alert(userMessage);
	}

	void alert(String message) {
		// Shows a plain error dialog whose OK button has no listener and only closes the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Error");
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
