/*
 * Billing stand-in that answers unpaid. It replaces the in-app billing helper and talks to no store:
 * set-up succeeds, a query finds no purchase and lists the SKUs asked for with price "N/A", a purchase
 * flow ends with BILLING_UNAVAILABLE and no Purchase, and consuming an item not owned fails. Answers
 * arrive on the main thread, like the real helper's.
 */
package com.teltevik.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final String TAG = "IabHelper";
	private static final String NOT_AVAILABLE = "N/A";

	/**
	 * SKUs the stand-in store holds as bought and not yet consumed. Empty: the store answers unpaid.
	 * Package-private on purpose: only a test in this package may fill it.
	 */
	static final Set<String> sPaidSkus = new HashSet<String>();

	final Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog;
	boolean mSetupDone;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup (stand-in store).");
		mHandler.post(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener, final boolean isRetry) {
		checkSetupDone("queryInventory");
		final Inventory inventory = new Inventory();
		for (String sku : sPaidSkus) {
			inventory.mPurchaseMap.put(sku, new Purchase(sku));
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				inventory.mSkuMap.put(sku, new SkuDetails(sku, NOT_AVAILABLE, NOT_AVAILABLE, NOT_AVAILABLE));
			}
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory, isRetry);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Purchase flow for " + sku + " (stand-in store).");
		final IabResult result;
		final Purchase purchase;
		if (sPaidSkus.contains(sku)) {
			purchase = new Purchase(sku);
			purchase.mDeveloperPayload = extraData;
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "The stand-in store takes no payment.");
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/** The stand-in starts no purchase activity, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		final IabResult result = sPaidSkus.remove(purchase.getSku())
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory, boolean isRetry);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
