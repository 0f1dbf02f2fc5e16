/*
 * Billing stand-in that answers unpaid: part of the in-app billing helper, which talks to no store.
 * The store listing of a SKU; the stand-in store has no price list, so its prices read "N/A".
 */
package com.teltevik.billing.utils;

public class SkuDetails {

	final String mSku;
	final String mPrice;
	final String mPriceMicros;
	final String mPriceCurrency;

	SkuDetails(String sku, String price, String priceMicros, String priceCurrency) {
		mSku = sku;
		mPrice = price;
		mPriceMicros = priceMicros;
		mPriceCurrency = priceCurrency;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceMicros() {
		return mPriceMicros;
	}

	public String getPriceCurrency() {
		return mPriceCurrency;
	}
}
