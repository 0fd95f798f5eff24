/*
 * Connects the game to the Play Store in-app billing service, to analytics, and to the login and
 * store hooks that PlatformManagerBase declares. init binds the billing service through
 * mServiceConn, whose callbacks set or clear billingService. The purchase methods then call
 * billingService and report each outcome through the base class's sendEvent methods, which leave
 * their results in shared fields for the getters. getPurchaseItem fills productPrices, and
 * callbackPurchase later reads it to add price and currency to the purchase event. Analytics
 * events go out on a purchase, on the first initAppsFlyer run, and through sendKPI.
 */
package com.solnovik.getamped;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.a.a.a.a;
import com.appsflyer.f;
import com.solnovik.getamped.service.GAFirebaseInstanceIDService;
import com.google.android.gms.common.b;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformManager extends PlatformManagerBase {

	/**
	 * Set by each init call, so it is the latest start's manager; getInstance returns null until then.
	 */
	private static PlatformManager instance = null;
	/**
	 * Created in init, so sendFirebase, and with it sendKPI, needs init to have run first.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Null until the bound service connects, and null again after it disconnects. Binding is
	 * asynchronous, so right after init this can still be null.
	 */
	private a billingService;
	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Maps a product id to {currency code, price in micros as text}. It is rebuilt on each
	 * getPurchaseItem call, is null before the first call and after a parse failure, and
	 * callbackPurchase reads it to add revenue.
	 */
	private HashMap<String, String[]> productPrices;

	private static final String TAG = "PlatformManager";

	/**
	 * Its callbacks keep billingService in step with the binding. terminatePurchase unbinds it and
	 * then sets this field to null, so a second terminatePurchase call does nothing.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = a.a_2.a(service);
		}
	};

	public static PlatformManager getInstance() {
		return instance;
	}

	@Override
	public boolean needToWaitForSDKInit() {
		return false;
	}

	@Override
	public void init() {
		instance = this;
		// The returned flag is not used here. init goes on with the billing and analytics setup
		// even when checkPlayServices shows a dialog or finishes the activity.
		checkPlayServices();
		initPurchase();
		initAppsFlyer();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(KGLActivity.getInstance());
		GAFirebaseInstanceIDService idService = new GAFirebaseInstanceIDService();
		idService.onTokenRefresh();

	}

	@Override
	public void terminate() {
		// The exit dialog is shown only when no other dialog is open; otherwise nothing happens
		// and hasTerminated keeps its value. The texts come from nativeInfoMessage, so
		// setingNativeInfoMessage must have run before this.
		if (KGLActivity.getInstance().getDialogCount() == 0) {
			hasTerminated = true;
			 KGLActivity.getInstance().showCustomDialog(0,
			 nativeInfoMessage.exitmsg, "exit", nativeInfoMessage.ok,
			 nativeInfoMessage.cancel);
		}
	}

	@Override
	public void onResume(int vmCallData) {

	}

	@Override
	public void onPause(int vmCallData) {

	}

	public void onStop(int vmCallData) {
		// A stop while a purchase has started or is running unbinds the billing service and
		// reports a failure with the code "1". In any other state the stop does nothing.
		if (purchaseState == BILLING_STATE_PURCHASESTART || purchaseState == BILLING_STATE_PURCHASEING) {
			terminatePurchase();
			sendEventPurchaseFailed(sqInfo.vm, "1");
		}
	}

	/**
	 * Reached only with a network (see checkNetWork). This platform has no account of its own to
	 * sign in to, so the login succeeds at once.
	 */
	@Override
	public void login(int vmCallData, String extra, String extra2) {
		loginState = LOGIN_STATE_SUCCESS;
	}

	@Override
	public int getLoginState(int vmCallData) {
		return loginState;
	}

	@Override
	public void logout(int vmCallData) {
		// Logout always succeeds, and it returns loginState to idle.
		logoutState = LOGOUT_STATE_SUCCESS;
		loginState = LOGIN_STATE_IDLE;
	}

	@Override
	void jumpStore() {
		PackageManager manager = KGLActivity.getInstance().getPackageManager();
		String myPackageName;
		try {
			PackageInfo info = manager.getPackageInfo(KGLActivity.getInstance().getPackageName(), 0);
			myPackageName = info.packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName));
			KGLActivity.getInstance().startActivity(intent);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	void jumpReview(String extra) {
		// extra is ignored, so a review jump opens the same page as a store jump.
		jumpStore();
	}

	public void initPurchase() {
		try {
			// Binding is asynchronous: billingService is filled in later, when
			// mServiceConn.onServiceConnected runs.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			KGLActivity.getInstance().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void terminatePurchase() {
		try {
			if (mServiceConn != null) {
				KGLActivity.getInstance().unbindService(mServiceConn);
				mServiceConn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beginPurchase(int vmCallData, String extra, String extra2, String extra3) {

		// Clears the state and the last receipt, signature and order id before the request, so the
		// getters never return the values of a previous purchase.
		purchaseState = BILLING_STATE_IDLE;

		Log.i(TAG, "purchaseState : " + purchaseState);

		purchaseData = null;
		purchaseSignatureData = null;
		purchaseId = null;

		String itemId = extra;
		Log.i(TAG, "beginPurchase: itemid:" + itemId);
		String userId = extra2;
		Log.i(TAG, "beginPurchase: userid:" + userId);

		final String packageName = KGLActivity.getInstance().getPackageName();
		try {
			// The billing calls run on a new thread. The state and data fields are written from
			// that thread, and callers read them later through the getters.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i(TAG, "run");

						// The fifth argument is androidga@ followed by the user id; for example,
						// user 42 gives androidga@42.
						Bundle buyIntentBundle = billingService.a(
								3, packageName, itemId, "inapp","androidga@"+userId);
						Log.i(TAG, "responseCode");

						int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
						Log.i(TAG, "responseCode : " + responseCode);
						// Only BILLING_RESPONSE_RESULT_OK moves the state to PURCHASESTART. It
						// then launches the returned BUY_INTENT's sender with request code 1001.
						if (responseCode == BILLING_RESPONSE_RESULT_OK) {
							purchaseState = BILLING_STATE_PURCHASESTART;
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							KGLActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(),
									1001, new Intent(), 0, 0, 0);
						} else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
							// For an item already owned, the owned-items list is searched for an
							// entry whose productId equals itemId. A match records that entry's
							// orderId (null if it has none) and reports a restore rather than an
							// error.
							Log.i(TAG, "購入済み扱い");
							Bundle ownedItems = billingService.a(3,
									packageName, "inapp", (String) null);
							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response == BILLING_RESPONSE_RESULT_OK) {
								ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
								for (int i = 0; i < ownedSkus.size(); ++i) {
									Log.i(TAG, "購入履歴:" + i);
									purchaseData = "";
									purchaseSignatureData = "";

									if (ownedSkus != null)
										purchaseData = ownedSkus.get(i);
									if (signatureList != null)
										purchaseSignatureData = signatureList.get(i);

									Log.i(TAG, "purchaseData:" + purchaseData);

									// jsonオブジェクトを作成
									if (purchaseData != null) {
										JSONObject json = new JSONObject(purchaseData);
										String ownedProductId = json.getString("productId");

										if (itemId.equals(ownedProductId)) {
											purchaseId = json.optString("orderId", null);
											sendEventPurchaseRestore(sqInfo.vm, purchaseData,
													purchaseSignatureData);
											return;
										}
									}
								}

							}
							// With no match, the receipt and signature are cleared. The error then
							// carries the owned-items query's code, so a query that succeeded but
							// matched nothing reports "0".
							Log.i(TAG, "responseCode : " + responseCode);
							purchaseData = null;
							purchaseSignatureData = null;
							sendEventPurchaseError(vmCallData, String.valueOf(response));
						} else {
							Log.i(TAG, "購入チェックで引っかかった:" + responseCode);
							sendEventPurchaseError(vmCallData, String.valueOf(responseCode));
						}

					} catch (Exception e2) {
						// Any exception inside the thread, including a JSON parse failure, is
						// reported as an error with empty data.
						e2.printStackTrace();
						sendEventPurchaseError(vmCallData, "");
					}

				}
			}).start();

		} catch (Exception e2) {
			e2.printStackTrace();
			sendEventPurchaseError(vmCallData, "");
		}
	}

	@Override
	public void callbackPurchase(int vmCallData, int resultCode, String extra, String extra2, String extra3) {

		// The receipt and signature are stored before resultCode is checked, so they stay set on a
		// cancel or failure too.
		purchaseData = extra;
		purchaseSignatureData = extra2;
		Log.i(TAG, "callbackPurchase: responseCode:" + resultCode);
		Log.i(TAG, "callbackPurchase: purchaseData:" + purchaseData);
		Log.i(TAG, "callbackPurchase: purchaseSignatureData:" + purchaseSignatureData);

		if (vmCallData != 0) {
			Log.i(TAG, "callbackPurchase: vm != 0:" + vmCallData);
		}

		if (resultCode == BILLING_RESPONSE_RESULT_OK) {

            try {
                Log.i(TAG,"AppsFlyer: PURCHASE");

                // Parses productId and orderId from the receipt. A JSONException only skips the
                // af_purchase event map send; the purchase result is still reported below.
                JSONObject j = new JSONObject(purchaseData);
                String purchaseItemId = j.getString("productId");
                purchaseId = j.getString("orderId");

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_receipt_id", j.get("orderId"));
                eventValues.put("af_content_id", purchaseItemId);

                // The price fields are added only when getPurchaseItem has already loaded this
                // product; otherwise the event carries just the receipt and content ids.
                if (productPrices != null ) {
                    String prices[] = productPrices.get(purchaseItemId);
                    if (prices != null) {
                        int revenue;
                        long money = Long.parseLong(prices[1]);
                        // Integer division by 1,000,000 truncates: 1990000 gives 1 and 990000
                        // gives 0. The same whole number goes into both af_revenue and af_price.
                        revenue = (int) (money / 1000000);

                        eventValues.put("af_revenue", revenue);
                        eventValues.put("af_price", revenue);
                        eventValues.put("af_quantity", 1);
                        eventValues.put("af_currency", prices[0]);
                    }

                }

                f.c().a(KGLActivity.getInstance(), "af_purchase", eventValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }

			// The success event sets the state to FINISH. If that call throws, the purchase is
			// reported as failed, with the result code as the error data.
			try {
				sendEventPurchaseResult(sqInfo.vm, purchaseData, purchaseSignatureData);
			} catch (Exception e3) {
				e3.printStackTrace();
				sendEventPurchaseFailed(sqInfo.vm, String.valueOf(resultCode));
			}
		} else if (resultCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {

			// A cancel maps to USERCANCEL and any other code maps to PURCHASEFAILED. In both cases
			// the code, as text, becomes the error data.
			sendEventPurchaseUserCancel(sqInfo.vm, String.valueOf(resultCode));
		} else {

			sendEventPurchaseFailed(sqInfo.vm, String.valueOf(resultCode));
		}
	}

	@Override
	public void getRePurchaseItem(int vmCallData) {

		try {
			// With no connected service, a failed query or no non-empty entry, the method reports
			// no repurchase item, which clears purchaseData. An exception ends the method with
			// neither event sent.
			if (billingService != null) {
				Bundle ownedItems = billingService.a(
						3, KGLActivity.getInstance().getPackageName(), "inapp", (String) null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// Only the first non-empty receipt is reported, together with its signature;
					// the entries after it are not looked at.
					for (int i = 0; i < ownedSkus.size(); ++i) {
						purchaseData = "";
						purchaseSignatureData = "";
						if (ownedSkus != null)
							purchaseData = ownedSkus.get(i);
						if (signatureList != null)
							purchaseSignatureData = signatureList.get(i);

						if ((purchaseData == null) || purchaseData.length() <= 0) {

						} else {

							sendEventPurchaseRepurchaseitem(vmCallData, purchaseData, purchaseSignatureData);
							return;
						}
					}
				}
			}
			sendEventPurchaseNoneRepurchaseitem(vmCallData);

			return;
		} catch (Exception e) {
		}
	}

	@Override
	public void finishPurchase(int vmCallData, String extra) {

		try {

			// extra must be receipt JSON containing a purchaseToken. Only an OK response from
			// billingService.b sends the finish event; any other code sends nothing, and an
			// exception is reported as an error.
			JSONObject purchaseJson = new JSONObject(extra);
			String purchaseToken = purchaseJson.getString("purchaseToken");
			int response = billingService.b(3,
					KGLActivity.getInstance().getPackageName(), purchaseToken);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				sendEventPurchaseFinish(vmCallData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendEventPurchaseError(vmCallData, "");
		}
	}

	private boolean checkPlayServices() {
		Log.d(TAG, "checkPlayServices");

		// A status of 0 returns true. Otherwise a dialog is shown when
		// googleApiAvailability.a(status) is true, and the activity is finished when it is false;
		// both cases return false.
		b googleApiAvailability = b.a();
		int status = googleApiAvailability.a(KGLActivity.getInstance());
		// 0 means Google Play Services is available
		if (status != 0) {
			if (googleApiAvailability.a(status)) {
				Log.w(TAG, "checkPlayServices: Play Services not present.");

				// Google Play Servicesエラーダイアログを表示
				googleApiAvailability.a(KGLActivity.getInstance(), status, 6).show();
			} else {
				Log.e(TAG, "checkPlayServices: This device is not supported.");
				KGLActivity.getInstance().finish();
			}
			return false;

		} else {

			return true;
		}

	}

	@Override
	public String getPurchaseItem(String extra) {
		ArrayList<String> array_sku = new ArrayList<String>();
		// Splits on commas and trims each token, so "gem1, gem2" gives [gem1, gem2]. Consecutive
		// commas produce no token, but a token of only spaces becomes an empty id.
		StringTokenizer st = new StringTokenizer(extra, ",");
		while (st.hasMoreTokens()) {
			String c_id = st.nextToken().trim();
			array_sku.add(c_id);
		}
		if (array_sku.isEmpty()) {
			Log.i(TAG, ":array_sku is Empty...");
			return "";
		} else {
			StringBuffer buf = new StringBuffer();
            // getItemList returns null when no service is connected. Iterating null then throws,
            // and the catch turns that into an empty result and a null productPrices.
            ArrayList<String> ary_sku_detail = getItemList(array_sku);
            try {
                productPrices = new HashMap<String, String[]>();

                for (String str : ary_sku_detail) {
                    JSONObject json_arraysku_detail = new JSONObject(str);

                    String purchaseItemId = json_arraysku_detail.getString("productId");
                    String itemPrice = json_arraysku_detail.getString("price");
                    String itemName = json_arraysku_detail.getString("title");
                    String itemDescription = json_arraysku_detail.getString("description");
                    // Each product adds id@price@title@description#; for example,
                    // gem1@$0.99@Gems@Pack#.
                    buf.append(purchaseItemId + "@" + itemPrice + "@" + itemName + "@" + itemDescription + "#");

                    // Stores {currency code, micros as text}, which callbackPurchase reads to
                    // compute revenue.
                    productPrices.put(purchaseItemId, new String[]{
                            json_arraysku_detail.getString("price_currency_code"),
                            String.valueOf(json_arraysku_detail.getLong("price_amount_micros")),
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                productPrices = null;
                return "";
            }
			String ret = buf.toString();
			// An empty buffer returns an empty result. Otherwise the trailing # is cut off, so two
			// products give a@…#b@… with no final #.
			if (ret == null || ret.length() == 0) {
				ret = "";
			} else {
				ret = ret.substring(0, ret.length() - 1);
			}
			return ret;
		}

	}

	/**
	 * Returns the bundle's DETAILS_LIST of JSON strings for the given product ids. It returns null
	 * when billingService is null or the call throws.
	 */
	public ArrayList<String> getItemList(ArrayList<String> list) {
		if (billingService != null) {
			try {
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST",
						list);
				Bundle skuDetails = billingService.a(3,
						KGLActivity.getInstance().getPackageName(), "inapp", querySkus);

				skuDetails.getInt("RESPONSE_CODE");
				return skuDetails.getStringArrayList("DETAILS_LIST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void initKPI(int vmCallData) {
		Log.i(TAG, "Init KPI");
		// initAppsFlyer also runs from init, so af.a(application, AF_DEV_KEY) runs on each of
		// these calls. The firstLogin flag still limits af_login to a single send.
		initAppsFlyer();

	}

    private void initAppsFlyer()
    {
        Log.i(TAG,"InitAppsFlyer");

        f af = f.c();

        af.a(KGLActivity.getInstance().getApplication(),AF_DEV_KEY);

        // firstLogin in the DataSave preferences defaults to true. It is written false before
        // af_login is sent, so the event goes out only once while that stored data exists.
        SharedPreferences preferences = KGLActivity.getInstance().getSharedPreferences("DataSave",Context.MODE_PRIVATE);

        boolean firstLogin = preferences.getBoolean("firstLogin",true);

        if(firstLogin)
        {
            preferences.edit().putBoolean("firstLogin",false).apply();

            af.a(KGLActivity.getInstance(),"af_login",null);
        }

    }

	private void sendFirebase(String item_id, String item_name) {
		Bundle params = new Bundle();
		// The KPI key becomes ITEM_ID and the value becomes ITEM_NAME in a SELECT_CONTENT event
		// with content type tag.
		params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tag");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	@Override
	public void sendKPI(int vmCallData, String extra, String extra2) {
        Log.i(TAG, "sendKPI: key" + extra + " value: " + extra2);

		// Every key is forwarded to Firebase, whatever its value, before the switch below runs.
		sendFirebase(extra, extra2);

        Map<String,Object> valuesToSend = new HashMap<String,Object>();

        switch (extra)
        {
            case "login":

                break;
            case "newplayer":

                break;
            case "mission_start":
                // Only mission_start with the value tutorial39 sends af_tutorial_completion, with
                // af_success set to true. The other listed keys send nothing beyond the Firebase
                // event.
                if(extra2.equals("tutorial39"))
                {
                    Log.i(TAG,"AppsFlyer: TUTORIAL_COMPLETION");
                    valuesToSend.put("af_success",true);
                    f.c().a(
                            KGLActivity.getInstance(),"af_tutorial_completion",valuesToSend);
                }
                break;
            case "battle":

                break;
            case "challenge":

                break;
            case "mission_end":

                break;
            case "buyrm":

                break;
        }
	}

	@Override
	public void uncaughtException(Throwable throwable) {

	}
}
