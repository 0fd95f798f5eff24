/*
 * Exercises SQVM's in-app purchase calls against Billing, a binder that beforeStart registers with
 * Robolectric for the store's billing bind intent. Billing records the developer payload and
 * consumed tokens, answers buy requests with a settable response code and lists whatever owned
 * holds. Tests start a purchase with begin, deliver the store's answer through onActivityResult
 * with request code 1001, then read state, error, receipt and order id back through SQVM.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.a.a.a.a;
import com.appsflyer.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PurchasesTest extends AppTestBase {
	/**
	 * Purchase data handed back for gem; its orderId o1 and purchaseToken t1 are what the tests
	 * expect as order id and consumed token.
	 */
	static final String GEM = "{\"orderId\":\"o1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";

	/** The store's billing service, bound by the test itself. */
	static class Billing extends Binder implements a {
		int buyResponse = 0;
		String payload;
		/**
		 * Returned as INAPP_PURCHASE_DATA_LIST beside a signature list that always holds two "sig"
		 * entries.
		 */
		ArrayList<String> owned = new ArrayList<String>();
		List<String> consumed = new ArrayList<String>();

		Billing() {
			// Attaching under DESCRIPTOR makes queryLocalInterface return this object, the only
			// case in which a_2.a gives the app a service.
			attachInterface(this, a.a_2.DESCRIPTOR);
		}

		@Override public IBinder asBinder() { return this; }

		/**
		 * Keeps the payload for checking; the buy intent is an empty immutable PendingIntent.
		 */
		@Override public Bundle a(int api, String pkg, String sku, String type, String payload) {
			Bundle answer = new Bundle();
			this.payload = payload;
			answer.putInt("RESPONSE_CODE", buyResponse);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override public Bundle a(int api, String pkg, String type, String token) {
			Bundle answer = new Bundle();
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("sig", "sig")));
			return answer;
		}

		@Override public Bundle a(int api, String pkg, String type, Bundle skus) {
			Bundle answer = new Bundle();
			answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList(
					"{\"productId\":\"gem\",\"price\":\"$1.99\",\"title\":\"Gem\",\"description\":\"Shiny\","
							+ "\"price_currency_code\":\"USD\",\"price_amount_micros\":1990000}",
					"{\"productId\":\"coin\",\"price\":\"$5\",\"title\":\"Coin\",\"description\":\"Gold\","
							+ "\"price_currency_code\":\"USD\",\"price_amount_micros\":5000000}")));
			return answer;
		}

		@Override public int b(int api, String pkg, String token) {
			consumed.add(token);
			return 0;
		}
	}

	Billing billing = new Billing();

	@Override
	void beforeStart() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "Billing"), billing);
	}

	/** Begins a purchase of gem and waits for the billing thread's state. */
	int begin() throws InterruptedException {
		SQVM.beginAppPurchase(VM, "gem", "u1", "a gem");
		// Polls every 10 ms, at most 500 times (about five seconds), while the state is 0; returns
		// 0 if it never changes.
		for (int i = 0; i < 500 && SQVM.getAppPurchaseState(VM) == 0; i++) Thread.sleep(10);
		return SQVM.getAppPurchaseState(VM);
	}

	void purchaseResult(int responseCode) {
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", responseCode)
				.putExtra("INAPP_PURCHASE_DATA", GEM)
				.putExtra("INAPP_DATA_SIGNATURE", "sig"));
	}

	@Test
	public void purchaseWithItsPriceIsReportedAndConsumed() throws Exception {
		SQVM.getAppPurchaseItem(VM, "gem, coin");
		// Each product comes out as id@price@title@description, products joined by #, in the order
		// asked.
		assertEquals("gem@$1.99@Gem@Shiny#coin@$5@Coin@Gold", pushed());
		assertEquals(1, begin());
		assertEquals("androidga@u1", billing.payload);
		purchaseResult(0);
		assertEquals(4, SQVM.getAppPurchaseState(VM));
		assertEquals(GEM, SQVM.getAppPurchaseReceipt(VM));
		assertEquals("sig", SQVM.getAppPurchaseSignature(VM));
		assertEquals("o1", SQVM.getAppOrderId(VM));
		// Expects af_revenue 1 for gem's 1990000 micros, with the order id o1 as receipt id.
		Map<String, Object> report = f.c().eventValues.get(f.c().events.indexOf("af_purchase"));
		assertEquals(1, report.get("af_revenue"));
		assertEquals("USD", report.get("af_currency"));
		assertEquals("o1", report.get("af_receipt_id"));

		SQVM.finishAppPurchase(VM);
		assertEquals(Arrays.asList("t1"), billing.consumed);
	}

	@Test
	public void cancelledAndFailedPurchases() throws Exception {
		begin();
		// Code 1 gives state -3 and code 6 gives -2, each kept as text in the error; a cancelled
		// result with no intent also gives -3.
		purchaseResult(1);
		assertEquals(-3, SQVM.getAppPurchaseState(VM));
		assertEquals("1", SQVM.getAppPurchaseError(VM));
		begin();
		purchaseResult(6);
		assertEquals(-2, SQVM.getAppPurchaseState(VM));
		assertEquals("6", SQVM.getAppPurchaseError(VM));
		begin();
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(-3, SQVM.getAppPurchaseState(VM));
	}

	@Test
	public void alreadyOwnedRestoresOrFails() throws Exception {
		begin();
		purchaseResult(0);
		// After one completed purchase, code 7 with nothing owned fails with error "0" and no
		// order id.
		billing.buyResponse = 7;
		assertEquals(-1, begin());
		assertEquals("0", SQVM.getAppPurchaseError(VM));
		assertNull(SQVM.getAppOrderId(VM));
		String owned = GEM.replace("o1", "o2");
		// With gem owned under o2 after a coin entry, begin restores the gem entry with state 3.
		billing.owned.add("{\"productId\":\"coin\"}");
		billing.owned.add(owned);
		assertEquals(3, begin());
		assertEquals(owned, SQVM.getAppPurchaseReceipt(VM));
		assertEquals("sig", SQVM.getAppPurchaseSignature(VM));
		assertEquals("o2", SQVM.getAppOrderId(VM));
	}

	@Test
	public void rePurchaseItemIsTheFirstOwnedPurchase() {
		SQVM.getRePurchaseItem(VM);
		assertNull(SQVM.getAppPurchaseReceipt(VM));
		// The empty entry is passed over and GEM, the first real purchase, becomes the receipt.
		billing.owned.add("");
		billing.owned.add(GEM);
		SQVM.getRePurchaseItem(VM);
		assertEquals(GEM, SQVM.getAppPurchaseReceipt(VM));
		SQVM.consumePurchaseItem(VM, GEM);
		assertEquals(Arrays.asList("t1"), billing.consumed);
	}

	@Test
	public void withoutBillingAPurchaseFailsAndNoItemsAreListed() throws Exception {
		// Disconnecting every bound connection leaves no billing: begin fails with an empty error
		// and the listing pushes an empty string.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			connection.onServiceDisconnected(null);
		}
		assertEquals(-1, begin());
		assertEquals("", SQVM.getAppPurchaseError(VM));
		SQVM.getAppPurchaseItem(VM, "gem");
		assertEquals("", pushed());
	}

	@Test
	public void stoppingDuringAPurchaseFailsIt() throws Exception {
		assertEquals(1, begin());
		// Stopping the activity while the state is 1 fails the purchase with -2 and error "1".
		controller.pause().stop();
		assertEquals(-2, SQVM.getAppPurchaseState(VM));
		assertEquals("1", SQVM.getAppPurchaseError(VM));
	}
}
