package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the in-app billing service interface (its obfuscated name kept); the store's
 * billing service is not here. The app holds no service unless a test binds one itself: see a_2.
 */
public interface a extends IInterface {

	/** The buy intent for a product: RESPONSE_CODE and BUY_INTENT. */
	Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** The owned purchases: RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** The details of the products in ITEM_ID_LIST: RESPONSE_CODE, DETAILS_LIST. */
	Bundle a(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

	/** Consumes a purchase; the response code. */
	int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class a_2 {
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		/**
		 * The service for a bound binder: only a binder that carries a local service (which only
		 * a test registers) gives one; any other binder, or none, gives null, so billing answers
		 * unpaid.
		 */
		public static a a(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof a ? (a) local : null;
		}
	}
}
