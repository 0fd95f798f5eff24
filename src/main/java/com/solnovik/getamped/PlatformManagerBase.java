/*
 * Holds the login, logout and purchase state shared between the game side and a platform subclass
 * such as PlatformManager. Subclasses do the platform work and report outcomes through the
 * sendEventPurchase methods, which only write purchaseState, purchaseData, purchaseSignatureData
 * or purchaseErrorData. Callers read those results back through the getters. checkNetWork calls
 * login only when an active network exists. Native message texts take effect only after
 * setingNativeInfoMessage has stored the message object.
 */
package com.solnovik.getamped;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

public abstract class PlatformManagerBase {

    /**
     * Holds one of the LOGIN_STATE values. checkNetWork writes it, and so do subclass login and
     * logout.
     */
    protected int loginState;
    protected String purchaseId;

    protected String registrationID = "registrationIDtest";

    protected int logoutState;
    /**
     * Holds one of the BILLING_STATE values, set by the sendEventPurchase methods and by subclass
     * purchase code.
     */
    protected int purchaseState;
    protected String purchaseData;
    protected String purchaseSignatureData;
    /**
     * Holds the code or message passed with the last error, failure or user-cancel event.
     */
    protected String purchaseErrorData;

    /**
     * These are boxed Integer constants. Comparing or assigning them against the int fields
     * unboxes them, so == compares values in those uses.
     */
    public static final Integer BILLING_RESPONSE_RESULT_OK = 0;
    public static final Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final Integer BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final Integer BILLING_STATE_IDLE = 0;
    public static final Integer BILLING_STATE_PURCHASESTART = 1;
    public static final Integer BILLING_STATE_PURCHASEING = 2;
    public static final Integer BILLING_STATE_RESTORE = 3;
    public static final Integer BILLING_STATE_FINISH = 4;
    public static final Integer BILLING_STATE_DEFERRED = 5;
    public static final Integer BILLING_STATE_ERROR = -1;
    public static final Integer BILLING_STATE_PURCHASEFAILED = -2;
    public static final Integer BILLING_STATE_USERCANCEL = -3;

    public static final Integer LOGIN_STATE_IDLE = 0;
    public static final Integer LOGIN_STATE_SUCCESS = 1;
    public static final Integer LOGIN_STATE_ERROR = -1;
    public static final Integer LOGIN_STATE_USERCANCEL = -2;

    public static final Integer LOGOUT_STATE_IDLE = 0;
    public static final Integer LOGOUT_STATE_SUCCESS = 1;

    /**
     * Set to true by PlatformManager.terminate when it shows its exit dialog.
     */
    protected boolean hasTerminated = false;

    public abstract boolean needToWaitForSDKInit();

    public abstract void onResume(int vmCallData);

    public abstract void onPause(int vmCallData);

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * PlatformManager passes sqInfo.vm instead of vmCallData to several purchase events, so
     * setSqInfo must be called before any purchase.
     */
    KGLActivity.SQInfo sqInfo;
    KGLActivity.NativeInfoMessage nativeInfoMessage;

    public void setSqInfo(KGLActivity.SQInfo sqInfo) {
        this.sqInfo = sqInfo;
    }

    public abstract void init();

    public abstract void terminate();

    public abstract void login(int vmCallData, String extra, String extra2);

    // 直接ログイン判断
    public void checkNetWork(int vmCallData, String extra, String extra2) {
        // With no active network, loginState becomes LOGIN_STATE_ERROR and login is not called.
        ConnectivityManager cm = (ConnectivityManager) KGLActivity.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            Log.i("tag", "checkNetWork success");

            login(vmCallData, extra, extra2);
        } else {
            loginState = LOGIN_STATE_ERROR;

            Log.i("tag", "checkNetWork Fail");
        }

    }

    public abstract int getLoginState(int vmCallData);

    public String getLoginParam(int vmCallData) {
        return "";
    }

    public abstract void logout(int vmCallData);

    public abstract void beginPurchase(int vmCallData, String extra, String extra2, String extra3);

    public abstract void finishPurchase(int vmCallData, String extra);

    public abstract void getRePurchaseItem(int vmCallData);

    abstract void jumpStore();

    abstract void jumpReview(String extra);

    // 内购买Purchase
    // extra => Receipt, extra2 => Signature
    public void callbackPurchase(int vmCallData, int resultCode, String extra, String extra2,
                                 String extra3) {

    }

    public String getPurchaseItem(String extra) {
        return "";
    }

    public String getRegistrationID(int vmCallData) {

        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    /**
     * Parses tab-separated key:value pairs, splitting each at its first colon: "a:1\tb:x:y" gives
     * a→1 and b→x:y. Every entry needs a colon, or substring(0, -1) throws. A repeated key keeps
     * its last value, and a null input returns null.
     */
    public SimpleArrayMap getParamData(String extra) {
        if (extra == null) {
            return null;
        }
        SimpleArrayMap<String, String> m = new SimpleArrayMap<String, String>();
        String[] split = extra.split("\t");
        for (int index = 0; index < split.length; ++index) {
            int colon = split[index].indexOf(":");
            m.put(split[index].substring(0, colon),
                    split[index].substring(colon + 1));
        }
        return m;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseReceipt() {
        return purchaseData;
    }

    public String getPurchaseSignature() {
        return purchaseSignatureData;
    }

    public String getOrderId() {
        return purchaseId;
    }

    public String getPurchaseError() {
        return purchaseErrorData;
    }

    /**
     * Builds an id of at most max characters. With a 13-digit millis value and max 16, the prefix
     * ABCDE is cut to ABC and the millis appended. With max 10, only the first 10 digits of millis
     * are returned and the prefix is dropped.
     */
    public String getSerialId(String prefix, int max) {
        String string = prefix;
        String millis = String.valueOf(System.currentTimeMillis());
        if (millis.length() < max) {
            int m = max - millis.length();
            string = string.substring(0, m >= string.length() ? string.length() : m) + millis;
        } else {
            string = millis.substring(0, max);
        }
        return string;
    }

    public void uncaughtException(Throwable e) {

    }

    // エラー情報を送る
    public void sendEventPurchaseError(int vmCallData, String extra) {
        // The sendEventPurchase methods ignore vmCallData. They only set fields that the getters
        // return.
        Log.i("tag", "call sendEventPurchaseError");
        purchaseState = BILLING_STATE_ERROR;
        purchaseErrorData = extra;
    }

    // 失敗情報を送る
    public void sendEventPurchaseFailed(int vmCallData, String extra) {
        Log.i("tag", "call sendEventPurchaseFailed");
        purchaseState = BILLING_STATE_PURCHASEFAILED;
        purchaseErrorData = extra;
    }

    // 成功情報送信
    public void sendEventPurchaseResult(int vmCallData, String extra, String extra2) {
        Log.i("tag", "call sendEventPurchaseResult");
        purchaseState = BILLING_STATE_FINISH;
        // Result and restore differ only in the state they write: FINISH here, RESTORE in the
        // restore event.
        purchaseData = extra;
        purchaseSignatureData = extra2;
    }

    // 再購入の情報送信
    public void sendEventPurchaseRestore(int vmCallData, String extra, String extra2) {
        Log.i("tag", "call sendEventPurchaseRestore");
        purchaseState = BILLING_STATE_RESTORE;
        purchaseData = extra;
        purchaseSignatureData = extra2;
    }

    // ユーザがキャンセルの情報を送る
    public void sendEventPurchaseUserCancel(int vmCallData, String extra) {
        Log.i("tag", "call sendEventPurchaseUserCancel");
        purchaseState = BILLING_STATE_USERCANCEL;
        purchaseErrorData = extra;
    }

    // 再購入情報の送り方
    public void sendEventPurchaseRepurchaseitem(int vmCallData, String extra, String extra2) {
        Log.i("tag", "call sendEventPurchaseUserCancel");
        // Only the receipt is kept; extra2, the signature, is not stored and no state changes.
        purchaseData = extra;
    }

    // 再購入なしの情報送り方
    public void sendEventPurchaseNoneRepurchaseitem(int vmCallData) {
        Log.i("tag", "call sendEventPurchaseUserCancel");
        // A null receipt is how the absence of any repurchase item is recorded.
        purchaseData = null;
    }

    // finish情報の送り方
    public void sendEventPurchaseFinish(int vmCallData) {
        // Only logs. No field changes when a purchase is finished.
        Log.i("tag", "call sendEventPurchaseUserCancel");
    }

    /* KPI */
    public void initKPI(int vmCallData) {
        Log.i("tag", "Init KPI");
    }


    public void sendKPI(int vmKeyCallback, String key, String value) {
        Log.i("tag", "Send KPI key : " + key + " value : " + value);

    }

    public void setingNativeInfoMessage(KGLActivity.NativeInfoMessage nativeInfoMessage) {
        this.nativeInfoMessage = nativeInfoMessage;

    }

    // 警告などの表示
    public void setNativeInfoMessage(int vmKeyCallback, String key, String value) {
        // Calls made before setingNativeInfoMessage are dropped without effect.
        if (nativeInfoMessage != null) {
            nativeInfoMessage.setNativeInfo(key, value);
        }
    }

}
