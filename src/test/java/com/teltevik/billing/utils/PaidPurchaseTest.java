/*
 * Checks that paid credit purchases reach the user's balance in the credits store. A pack marked
 * paid before the store opens is credited when the store starts. A pack bought through the store's
 * 100-coin button is then added on top, and the balance label on screen shows the new total.
 */
package com.teltevik.billing.utils;

import static com.teltevik.billing.TeltevikCreditsStoreActivityTest.text;
import static com.teltevik.data.TeltevikLockedIconHelperTest.idle;
import static com.teltevik.data.TeltevikLockedIconHelperTest.openKeyboardAtLockedIcon;
import static com.teltevik.data.TeltevikLockedIconHelperTest.storeIntentFromClick;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.billing.TeltevikCreditsStoreActivity;
import com.teltevik.data.TeltevikStoreManager;
import com.teltevik.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-app billing paid for (set here only, the stand-in store answers unpaid otherwise): credits come once each purchase is consumed. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

	@Test
	public void aPaidPurchaseIsCreditedOnceConsumedAndOneLeftUnconsumedWhenTheStoreOpens() throws Exception {
		SdkFixture.start();
		Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		IabHelper.sPaidSkus.add("teltevik_credits_500"); // bought earlier, not yet consumed
		// The store is started with the intent that a click on the host keyboard's locked icon
		// sends, so it opens the way it would for a user who lacks the credits.
		Activity store = Robolectric.buildActivity(TeltevikCreditsStoreActivity.class,
				storeIntentFromClick(host, openKeyboardAtLockedIcon(host))).setup().get();
		// Advances the main looper by 1300 ms so that work the store posts with a delay runs
		// before the balance is read.
		idle(1300);
		// This holds only if the balance was 0 before the store opened, so the earlier purchase
		// accounts for all 500.
		assertEquals(500, TeltevikStoreManager.getUserCreditsLeft());

		// The pack is marked paid before the click, so the purchase that the button starts comes
		// back as paid.
		IabHelper.sPaidSkus.add("teltevik_credits_100");
		store.findViewById(R.id.teltevik_credits_store_100_coins_button).performClick();
		idle(1300);
		// 500 + 100: the second purchase adds to the balance instead of replacing it.
		assertEquals(600, TeltevikStoreManager.getUserCreditsLeft());
		assertEquals("600", text(store, R.id.teltevik_credits_store_credits_balance));
	}
}
