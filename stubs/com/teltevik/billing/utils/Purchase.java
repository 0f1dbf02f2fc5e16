/*
 * Billing stand-in that answers unpaid: part of the in-app billing helper, which talks to no store.
 * A bought item; the stand-in store makes one only for a SKU a test marked paid (IabHelper.sPaidSkus).
 */
package com.teltevik.billing.utils;

public class Purchase {

	final String mSku;
	String mDeveloperPayload = "";

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase(sku: " + mSku + ", payload: " + mDeveloperPayload + ")";
	}
}
