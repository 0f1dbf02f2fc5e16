package com.teltevik.billing;

/**
 * The host app's own payment path, registered through {@link com.teltevik.Teltevik#registerPaymentCallback}.
 * When one is registered the credits store takes its prices from it and pays through it instead of in-app billing.
 */
public interface ITeltevikPaymentCallback {

	/** @return the price of the given SKU to show in the store */
	TeltevikCreditsStoreActivity.Price getPriceForSKU(String sku);

	/** @return the name of the payment method, used in analytics */
	String GetPaymentMethodName();

	/** Pays for the given SKU; credits are granted only when this returns {@link PaymentStatus#OK}. */
	PaymentStatus pay(String sku);
}
