package com.teltevik.billing;

/**
 * The answer of {@link ITeltevikPaymentCallback#pay(String)}.
 */
public enum PaymentStatus {
	OK, Rejected, Error
}
