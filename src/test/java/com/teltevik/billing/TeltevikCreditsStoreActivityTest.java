package com.teltevik.billing;

import static com.teltevik.data.TeltevikLockedIconHelperTest.iconInEditText;
import static com.teltevik.data.TeltevikLockedIconHelperTest.idle;
import static com.teltevik.data.TeltevikLockedIconHelperTest.openKeyboardAtLockedIcon;
import static com.teltevik.data.TeltevikLockedIconHelperTest.storeIntentFromClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.teltevik.R;
import com.teltevik.SdkFixture;
import com.teltevik.Teltevik;
import com.teltevik.data.TeltevikStoreManager;
import com.teltevik.example.ExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TeltevikCreditsStoreActivityTest {

	static final int[] PACKS = {R.id.teltevik_credits_store_100_coins_button, R.id.teltevik_credits_store_250_coins_button,
			R.id.teltevik_credits_store_500_coins_button, R.id.teltevik_credits_store_1000_coins_button,
			R.id.teltevik_credits_store_2000_coins_button, R.id.teltevik_credits_store_3000_coins_button};

	Activity host;
	View lockedCell;

	@After
	public void noHostCallback() {
		Teltevik.registerPaymentCallback(null);
	}

	/**
	 * Without enough credits a click on the locked icon opens the store; it shows the credit packs;
	 * buying one through in-app billing (which answers unpaid) fails and adds nothing, and on return
	 * the icon stays locked.
	 */
	@Test
	public void withoutEnoughCreditsTheStoreOpensAndAnUnpaidPurchaseAddsNothing() throws Exception {
		ActivityController<TeltevikCreditsStoreActivity> store = openStoreFromLockedIcon();
		assertEquals("0", text(store.get(), R.id.teltevik_credits_store_credits_balance));
		for (int pack : PACKS) {
			assertEquals(View.VISIBLE, store.get().findViewById(pack).getVisibility());
			assertEquals("N/A", text(store.get(), pack));
		}
		store.get().findViewById(R.id.teltevik_credits_store_100_coins_button).performClick();
		idle(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, TeltevikStoreManager.getUserCreditsLeft());

		closeStore(store);
		assertEquals(View.VISIBLE, lockedCell.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon).getVisibility());
		assertNull(iconInEditText(host));
	}

	/**
	 * With the host's payment callback, its prices show; a rejected payment adds nothing, one that
	 * answers OK adds the credits paid for, and on return the icon unlocks for its price.
	 */
	@Test
	public void aHostPaymentThatAnswersOkAddsTheCreditsPaidForAndTheIconUnlocksOnReturn() throws Exception {
		final PaymentStatus[] answer = {PaymentStatus.Rejected};
		Teltevik.registerPaymentCallback(new ITeltevikPaymentCallback() {
			public TeltevikCreditsStoreActivity.Price getPriceForSKU(String sku) {
				return new TeltevikCreditsStoreActivity.Price(sku + " at 0.99 USD", "990000", "USD", sku);
			}
			public String GetPaymentMethodName() {
				return "host";
			}
			public PaymentStatus pay(String sku) {
				return answer[0];
			}
		});
		ActivityController<TeltevikCreditsStoreActivity> store = openStoreFromLockedIcon();
		assertEquals("teltevik_credits_250 at 0.99 USD", text(store.get(), R.id.teltevik_credits_store_250_coins_button));
		View buy250 = store.get().findViewById(R.id.teltevik_credits_store_250_coins_button);
		buy250.performClick();
		idle(0);
		assertEquals(0, TeltevikStoreManager.getUserCreditsLeft());
		answer[0] = PaymentStatus.OK;
		buy250.performClick();
		idle(1300);
		assertEquals(250, TeltevikStoreManager.getUserCreditsLeft());
		assertEquals("250", text(store.get(), R.id.teltevik_credits_store_credits_balance));

		closeStore(store);
		idle(2000);
		assertEquals(250 - 20, TeltevikStoreManager.getUserCreditsLeft());
		assertEquals(View.GONE, lockedCell.findViewById(R.id.teltevik_ebp_emoticons_item_locked_icon).getVisibility());
		assertEquals("3376", iconInEditText(host));
	}

	/** Starts the SDK with the bundled configuration (no initial credits), clicks the locked icon in the host's keyboard and starts the store from the intent it sends. */
	ActivityController<TeltevikCreditsStoreActivity> openStoreFromLockedIcon() throws Exception {
		SdkFixture.start();
		host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		lockedCell = openKeyboardAtLockedIcon(host);
		ActivityController<TeltevikCreditsStoreActivity> store = Robolectric.buildActivity(TeltevikCreditsStoreActivity.class,
				storeIntentFromClick(host, lockedCell)).setup();
		idle(0);
		return store;
	}

	/** The close button, then the lifecycle Android runs after finish(); the helper sees the return. */
	static void closeStore(ActivityController<TeltevikCreditsStoreActivity> store) {
		store.get().findViewById(R.id.teltevik_credits_store_close_store_button).performClick();
		assertTrue(store.get().isFinishing());
		store.pause().stop().destroy();
		idle(300);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
