/*
 * Billing stand-in that answers unpaid: part of the in-app billing helper, which talks to no store.
 * What a query found: the listings of the SKUs asked for and the owned, unconsumed purchases (none unless a test marked a SKU paid).
 */
package com.teltevik.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
