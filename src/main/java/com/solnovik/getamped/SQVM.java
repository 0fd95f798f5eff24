/*
 * Bridges an integer script-VM handle to Android UI, storage, purchase and platform services. The
 * static methods take the handle from the VM side and call into KGLActivity or PlatformManager.
 * They then either push a result onto the VM stack through the sq_*_n natives or report later
 * through sq_alertEvent_n. execkglfunc wraps the handle in a short-lived instance, and that
 * instance's sq_ accessors work only while the call runs. Several getters overwrite the static
 * sqvm field with the handle, and prevusedmem carries memory usage from one viewMemInfo call to
 * the next.
 */
package com.solnovik.getamped;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovik.getampedx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

public class SQVM {
	/**
	 * Used bytes seen by the previous viewMemInfo call. It starts at 0, so the first call reports
	 * all used memory as the increase.
	 */
	static float prevusedmem = 0;
	ActivityManager memInfoActivityManager = null;
	ActivityManager.MemoryInfo memInfoMemoryInfo = null;
	/**
	 * Handle of the VM this instance talks to. 0 means no call is in progress, and checkvm then
	 * rejects every accessor.
	 */
	private int vm;
	/**
	 * Last handle stored by getMADR, getUUID(int), remakeUUID, getLang and getAppPurchaseItem;
	 * each of those calls overwrites it.
	 */
	public static int sqvm;
	/**
	 * Name of the file in the app's private files directory that holds the persistent id.
	 */
	private static final String INSTALLATION = "INSTALLATION";
	private static ProgressDialog waitDialog = null;

	/**
	 * Runs obj with a fresh instance bound to vm and returns its code. Clearing vm afterwards
	 * means an instance kept by obj throws IllegalStateException on any later sq_ call instead of
	 * using the old handle.
	 */
	static int execkglfunc(int vm, KGLFunction obj) {
		SQVM sqvm = new SQVM();
		sqvm.vm = vm;
		int retcode = obj.exec(sqvm);
		sqvm.vm = 0;
		return retcode;
	}

	private void checkvm() {
		if (vm == 0)
			throw new IllegalStateException("vm is not running");
	}

	/**
	 * The instance wrappers forward to the natives with the bound handle; n is a stack index whose
	 * meaning is set on the native side.
	 */
	public int sq_gettop() {
		checkvm();
		return SQVM.sq_gettop_n(vm);
	}

	public int sq_gettype(int n) {
		checkvm();
		return SQVM.sq_gettype_n(vm, n);
	}

	public int sq_getinteger(int n) {
		checkvm();
		return SQVM.sq_getinteger_n(vm, n);
	}

	public float sq_getfloat(int n) {
		checkvm();
		return SQVM.sq_getfloat_n(vm, n);
	}

	public String sq_getstring(int n) {
		checkvm();
		return SQVM.sq_getstring_n(vm, n);
	}

	public void sq_pushinteger(int v) {
		checkvm();
		SQVM.sq_pushinteger_n(vm, v);
	}

	public void sq_pushfloat(float v) {
		checkvm();
		SQVM.sq_pushfloat_n(vm, v);
	}

	public void sq_pushstring(String v) {
		checkvm();
		SQVM.sq_pushstring_n(vm, v);
	}

	public void sq_pushnull() {
		checkvm();
		SQVM.sq_pushnull_n(vm);
	}

	public int getvm() {
		return vm;
	}

	public static native int sq_gettop_n(int vm);

	public static native int sq_gettype_n(int vm, int n);

	public static native int sq_getinteger_n(int vm, int n);

	public static native float sq_getfloat_n(int vm, int n);

	public static native String sq_getstring_n(int vm, int n);

	public static native void sq_pushinteger_n(int vm, int v);

	public static native void sq_pushfloat_n(int vm, float v);

	public static native void sq_pushstring_n(int vm, String v);

	public static native void sq_pushnull_n(int vm);

	/**
	 * Delivers a string event to the VM; every call in this class passes flag 0.
	 */
	public static native void sq_alertEvent_n(int vm, String str, int flag);

	public static native void sq_appEvent_n(int vm, int flag);

	public static native int sq_geterrorcode_n(int vm);

	public static void showKeyInput(int vm, String msg, String key) {
		KGLActivity.getInstance().showKeyInput(vm, msg, key);
	}

	/**
	 * Routes by key prefix. TD_, TD2_, TD3_ and PD_ get OK and cancel buttons. FI_, FO_, FR_ and
	 * DL_ go to the file input, output, refresh and delete handlers. Any other key gets an OK-only
	 * dialog. key must be non-null because startsWith is called on it.
	 */
	public static void showDialog(int vm, String msg, String key) {
		if (key.startsWith("TD_") || key.startsWith("TD2_") || key.startsWith("TD3_")) {
			KGLActivity.getInstance().showCustomDialog(vm, msg, key, PlatformManager.getInstance().nativeInfoMessage.ok,
					PlatformManager.getInstance().nativeInfoMessage.cancel);
		} else if (key.startsWith("PD_")) {
			KGLActivity
					.getInstance()
					.showCustomDialog(vm, msg, key, PlatformManager.getInstance().nativeInfoMessage.ok,
							PlatformManager.getInstance().nativeInfoMessage.cancel);
		} else if (key.startsWith("FI_")) {
			KGLActivity.getInstance().showFileInput(vm, msg, key);
		} else if (key.startsWith("FO_")) {
			KGLActivity.getInstance().showFileOutput(vm, msg, key);
		} else if (key.startsWith("FR_")) {
			KGLActivity.getInstance().refreshFileOutput(vm, msg, key);
		} else if (key.startsWith("DL_")) {
			KGLActivity.getInstance().deleteFileOutput(vm, msg, key);
		} else {
			// OK only
			KGLActivity.getInstance().showCustomDialog(vm, msg, key, PlatformManager.getInstance().nativeInfoMessage.ok,
					null);
		}
	}

	/**
	 * Always shows the OK and cancel dialog used by the TD_ branch of showDialog, whatever the
	 * key.
	 */
	public static void showYNDialog(int vm, String msg, final String key) {

		KGLActivity.getInstance().showCustomDialog(vm, msg, key, PlatformManager.getInstance().nativeInfoMessage.ok,
				PlatformManager.getInstance().nativeInfoMessage.cancel);

	}

	/**
	 * Builds an overlay with the message, a code field and a button. The view work is posted to
	 * KGLActivity's handler so it runs on that handler's thread, not the VM caller's.
	 */
	public static void showInviteCodeDialog(final int vm, final String msg, final String key, final String btntitle,
			final String ret_key) {

		KGLActivity.getHandler().post(new Runnable() {
			public void run() {
				DisplayMetrics metrics = new DisplayMetrics();
				KGLActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				final float dens = metrics.density;
				// Returning true from onTouchEvent consumes every touch on the full-screen
				// overlay, so taps do not reach views beneath it while it is visible.
				final LinearLayout layout = new LinearLayout(KGLActivity.getInstance()) {
					public boolean onTouchEvent(MotionEvent e) {
						super.onTouchEvent(e);
						return true;
					}
				};

				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.setOrientation(LinearLayout.VERTICAL);
				// Half-transparent black dims the screen behind the dialog.
				layout.setBackgroundColor(Color.argb(127, 0, 0, 0));
				KGLActivity.getInstance().addContentView(layout,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
				{
					TextView text = new TextView(KGLActivity.getInstance());
					text.setText(msg);
					text.setBackgroundColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					// Sizes are dp values scaled by density; at density 2 the message box is 560
					// by 160 pixels.
					LinearLayout.LayoutParams lp = createLinearParam((int) (dens * (20 * 14)), (int) (dens * 80));
					lp.setMargins(0, (int) (16 * dens), 0, 0);
					layout.addView(text, lp);
				}
				final EditText editText = new EditText(KGLActivity.getInstance());
				// The visible-password variation shows typed characters and, with no-suggestions,
				// stops the keyboard offering words; cap-characters asks for uppercase.
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				editText.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams editparam = createLinearParam((int) (dens * (170)), (int) (dens * (40)));
				editparam.setMargins(0, (int) (dens * (8)), 0, 0);
				layout.addView(editText, editparam);
				final Button btn = new Button(KGLActivity.getInstance());
				btn.setText(btntitle);
				btn.setGravity(Gravity.CENTER);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Editable builder = editText.getText();
						String str = builder.toString();
						String retstr = str;
						// Accepts only ASCII digits and uppercase A to Z. The first other
						// character, such as a lowercase letter, shows an alert and returns with
						// the overlay still up so the user can correct it.
						for (int i = 0; i < str.length(); i++) {
							char c = str.charAt(i);
							if (('0' <= c && c <= '9') || ('A' <= c && c <= 'Z')) {

							} else {
								AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(
										KGLActivity.getInstance());
								dlgbuilder.setMessage("招待コードは半角の数字と大文字英字で入力してください。");
								dlgbuilder.setPositiveButton(
										PlatformManager.getInstance().nativeInfoMessage.cancel,
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
											}
										});
								dlgbuilder.show();
								return;
							}
						}
						hideKeyBoard(v);
						// The overlay is only hidden; it stays in the content view.
						layout.setVisibility(View.INVISIBLE);
						// An empty field passes the check and sends ret_key alone; code AB12 with
						// ret_key INV sends INV@AB12.
						if (str.length() > 0) {
							retstr = ret_key + "@" + builder.toString();
						} else {
							retstr = ret_key;
						}
						final String result = retstr;
						// The event is sent from a new thread after a one-second pause. An
						// interrupted sleep is ignored and the event is still sent.
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
								sq_alertEvent_n(vm, result, 0);
							}
						}).start();
						return;
					}
				});
				RelativeLayout.LayoutParams param = createParam((int) (dens * (20 * 6)), (int) (dens * (20 * 2)));
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param.setMargins(0, (int) (dens * (20 * .6)), 0, 0);
				layout.addView(btn, param);
			}
		});
	}

	/**
	 * The picker's message is title##folder##extension: ext "kxr" and defpath "/a" give
	 * "kxr##/a##kxr", which lists the .kxr files in /a. Only a cancel button is offered.
	 */
	public static void showFilePickerDialog(int vm, String ext, String defpath, String enbpath, String key) {
		KGLActivity
				.getInstance()
				.showCustomDialog(vm, ext + "##" + defpath + "##" + ext, key,
						PlatformManager.getInstance().nativeInfoMessage.cancel, null);
	}

	private static RelativeLayout.LayoutParams createParam(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	private static LinearLayout.LayoutParams createLinearParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
	 */
	private static void hideKeyBoard(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) KGLActivity.getInstance().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return;
	}

	public static void startIndicator() {
		KGLActivity.getInstance().startIndicator();
	}

	public static void stopIndicator() {
		KGLActivity.getInstance().stopIndicator();
	}

	/**
	 * Returns the stored id. It creates the id when the INSTALLATION file is missing (flag 1) and
	 * replaces it when isRemake is true (flag 2). Either case writes a random UUID with its four
	 * hyphens removed, which takes it from 36 to 32 characters. The file is then read back in full
	 * for new and existing ids alike, so the returned value is whatever the file holds. Any I/O
	 * failure is logged and rethrown as RuntimeException.
	 */
	public static String getUUID(boolean isRemake) {
		String uuid = "";
		int flag = 0;
		File installation = null;
		installation = new File(KGLActivity.getInstance().getApplicationContext().getFilesDir(), INSTALLATION);
		if (!installation.exists())
			flag = 1;
		else if (isRemake)
			flag = 2;

		try {
			// Cases 1 and 2 share the write; flag 0 goes straight to reading.
			switch (flag) {
			case 1:
			case 2:
				FileOutputStream out = new FileOutputStream(installation);
				uuid = UUID.randomUUID().toString().replaceAll("-", "");
				out.write(uuid.getBytes());
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			uuid = new String(bytes);
		} catch (Exception e) {
			Log.i("tag", "getHWID :Exception");
			throw new RuntimeException(e);
		}

		return uuid;
	}

	/**
	 * Pushes the same persistent id as getUUID(int) onto the VM stack.
	 */
	public static void getMADR(int vm) {
		String uuid = "";
		sqvm = vm;
		uuid = getUUID(false);
		sq_pushstring_n(sqvm, uuid);
		Log.i("tag", "MADR : " + uuid);
	}

	public static void getUUID(int vm) {
		String uuid = "";
		sqvm = vm;
		uuid = getUUID(false);
		sq_pushstring_n(sqvm, uuid);
		Log.i("tag", "UUID : " + uuid);
	}

	public static void remakeUUID(int vm) {
		String uuid = "";
		sqvm = vm;
		uuid = getUUID(true);
		sq_pushstring_n(sqvm, uuid);
		Log.i("tag", "remake UUID : " + uuid);
	}

	/**
	 * Prefixes __MANNER__ when the ringer is silent or vibrate, then appends the default locale. A
	 * phone on vibrate with a Japanese locale gives __MANNER__ja_JP.
	 */
	public static void getLang(int vm) {
		sqvm = vm;
		String ret = "";
		if (KGLActivity.getInstance().getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			ret += "__MANNER__";
		}
		ret += Locale.getDefault().toString();
		sq_pushstring_n(vm, ret);
		Log.i("tag", "LANG : " + ret);
	}

	public static void beginAppPurchase(int vm, String productID, String imgurl, String description) {
		KGLActivity.getInstance().beginAppPurchase(vm, productID, imgurl, description);
	}

	public static void consumePurchaseItem(int vm, String purchasetoken) {
		KGLActivity.getInstance().consumePurchaseItem(vm, purchasetoken);
	}

	public static void getRePurchaseItem(int vm){
		KGLActivity.getInstance().getRePurchaseItem(vm);
	}

	public static int getAppPurchaseState(int vm) {
		return KGLActivity.getInstance().getAppPurchaseState(vm);
	}

	public static String getAppPurchaseReceipt(int vm) {
		return KGLActivity.getInstance().getAppPurchaseReceipt(vm);
	}

	public static String getAppPurchaseSignature(int vm) {
		return KGLActivity.getInstance().getAppPurchaseSignature(vm);
	}

	public static String getAppOrderId(int vm){
		return KGLActivity.getInstance().getAppOrderId(vm);
	}

	public static String getAppPurchaseError(int vm) {
		return KGLActivity.getInstance().getAppPurchaseError(vm);
	}

	public static void finishAppPurchase(int vm) {
		KGLActivity.getInstance().finishAppPurchase(vm);
	}

	/**
	 * Pushes the product id that KGLActivity resolves for the token, as a stack value rather than
	 * an event.
	 */
	public static void getAppPurchaseItem(int vm, String purchaseToken){
		sqvm = vm;
		String productId = KGLActivity.getInstance().getAppPurchaseItem(sqvm, purchaseToken);
		sq_pushstring_n(sqvm, productId);
	}

	/**
	 * Reports the registration id as an event rather than a stack value. The event is DT_TOKEN@
	 * followed by the token, or DT_TOKEN@error when the token is null.
	 */
	public static void startGetDeviceToken(int vm) {
		Log.i("tag", "call startGetDeviceToken");
		String devtoken = PlatformManager.getInstance().getRegistrationID(vm);
		Log.i("tag", "devtoken:" + devtoken);

		String message = "";
		if (devtoken != null) {
			message = "DT_TOKEN@" + devtoken;
		} else {
			message = "DT_TOKEN@" + "error";
		}
		sq_alertEvent_n(vm, message, 0);
	}

	public static void startGetLocation(int vm) {
		Log.i("tag", "call startGetLocation");
		KGLActivity.getInstance().startGetLocation(vm);
	}

	public static void initKPI(int vm) {
		Log.i("tag", "SQVM call initKPI");
		PlatformManager.getInstance().initKPI(vm);
	}

	public static void sendKPI(int vm, String key, String value) {
		Log.i("tag", "call sendKPI java key:" + key + " value:" + value);
		PlatformManager.getInstance().sendKPI(vm, key, value);
	}

	public static void jumpStore(int vm) {
		Log.i("tag", "call jumpStore");
		KGLActivity.getInstance().jumpStore();
	}

	public static void jumpReview(int vm, String reviewid) {
		Log.i("tag", "call jumpReview : " + reviewid);
		KGLActivity.getInstance().jumpReview(reviewid);
	}

	public static void shareResult(int vm, String str) {
		Log.i("tag", "call shareResul : t"+str);
		KGLActivity.getInstance().shareResult(str);
	}

	public static void getVersion(int vm) {
		String ret = "";
		Log.i("tag", "call getVersion");
		ret = KGLActivity.getInstance().getVersionName();
		sq_pushstring_n(vm, ret);
	}
	
	public static void pasteStr(int vm, String text) {
		Log.i("tag", "call pasteStr");
		KGLActivity.getInstance().pasteStr(text);
	}

	public static void getPlatform(int vm) {
		Log.i("tag", "call getPlatform");

		String platform = KGLActivity.getInstance().getResources().getString(R.string.platform_id);
		sq_pushstring_n(vm, platform);
	}

	/**
	 * Pushes the SDK API level as a string, so level 33 becomes the text 33.
	 */
	public static void getPlatformVersion(int vm) {
		Log.i("tag", "call getPlatformVersion");
		// platform固有のバージョン情報
		String platFormVersion = Build.VERSION.SDK_INT + "";
		sq_pushstring_n(vm, platFormVersion);
	}

	public static void setFullScreenMode(int vm, int enabled) {
		Log.i("tag", "call setFullScreenMode: + " + enabled);
		KGLActivity.getInstance().setFullScreenMode(enabled);
	}

	public static void setKeepScreenMode(int vm, int enabled){		
		Log.i("tag", "call setKeepScreenMode: + " + enabled);
		KGLActivity.getInstance().setKeepScreenMode(enabled);
	}

	/**
	 * Pushes null instead of an empty string when there is no log, so the script can tell the two
	 * apart.
	 */
	public static void getExceptionLog(int vm) {
		Log.i("tag", "call getExceptionLog");
		String log = KGLActivity.getInstance().getLog();
		if (log == null) {
			sq_pushnull_n(vm);
		} else {
			sq_pushstring_n(vm, log);
		}
	}

	public static void clearExceptionLog(int vm) {
		Log.i("tag", "call clearExceptionLog");
		KGLActivity.getInstance().clearLog();
	}

	public static void downloadCacheClear(int vm, String version) {
		Log.i("tag", "call downloadCacheClear");
		KGLActivity.getInstance().downloadCacheClear(version);
	}

	public static void platformLogin(int vm, String uuid, String mconfig) {
		Log.i("tag", "call platformLogin");
		PlatformManager.getInstance().checkNetWork(vm, uuid, mconfig);
	}

	public static void platformLogout(int vm) {
		Log.i("tag", "call platformLogout");
		PlatformManager.getInstance().logout(vm);
	}

	public static int getAppLoginState(int vm) {
		return PlatformManager.getInstance().getLoginState(vm);
	}

	public static String getAppLoginParam(int vm) {
		return PlatformManager.getInstance().getLoginParam(vm);
	}

	public static void exitPlatformAndKGL(int vm) {
		PlatformManager.getInstance().terminate();
	}

	/**
	 * Pushes an empty string when the folder is not set; the import and download getters below
	 * follow the same rule.
	 */
	public static void getExportFolder(int vm) {
		Log.i("tag", "call getExportFolder");
		String exportpath = "";
		if (KGLActivity.exportfolder != null) {
			exportpath = KGLActivity.exportfolder.getAbsolutePath();
		}
		sq_pushstring_n(vm, exportpath);
	}

	public static void getImportFolder(int vm) {
		Log.i("tag", "call getImportFolder");
		String importpath = "";
		if (KGLActivity.importfolder != null) {
			importpath = KGLActivity.importfolder.getAbsolutePath();
		}
		sq_pushstring_n(vm, importpath);
	}

	public static void getDownloadFolder(int vm) {
		Log.i("tag", "call getDownloadFolder");
		String downloadpath = "";
		if (KGLActivity.downloadfolderPath != null) {
			downloadpath = KGLActivity.downloadfolderPath;
		}	
		sq_pushstring_n(vm, downloadpath);
	}

	public static void setNativeInfoMessage(int vm, String key, String message) {
		Log.i("tag", "call setNativeInfoMessage java key:" + key + " value:" + message);
		PlatformManager.getInstance().setNativeInfoMessage(vm, key, message);
	}

	/**
	 * Logs used and free system memory in MiB and the change in used memory since the previous
	 * call. used is totalMem minus availMem, so 4096 MiB total with 1024 MiB available logs 3072.0
	 * used. A drop prints as a negative number after the literal plus sign.
	 */
	public static void viewMemInfo(int vm) {
		final ActivityManager am = (ActivityManager) KGLActivity.getInstance()
				.getSystemService(KGLActivity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfoMemoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfoMemoryInfo);
		float available = memInfoMemoryInfo.availMem;
		float used = memInfoMemoryInfo.totalMem - available;
		float deferentialSize = used - prevusedmem;
		prevusedmem = used;
		Log.i("MemInfo", String.format(
				"used size %7.1f M (+%7.1f M) free mem %7.1f M",
				used / 1024.0f / 1024.0f,
				deferentialSize / 1024.0f / 1024.0f,
				available / 1024.0f / 1024.0f));
	}

	/**
	 * Pushes a comma-terminated list of asset paths, skipping null entries and any path ending in
	 * main.kxr. a.kxr, main.kxr, b.kxr becomes a.kxr,b.kxr, with a trailing comma. An empty string
	 * means either no kglView or no remaining paths.
	 */
	public static void getAssetKxrFiles(int vm){
		if (KGLActivity.getInstance().kglView == null){
			sq_pushstring_n(vm, "");
		}else{
			String[] paths = KGLActivity.getInstance().kglView.getAssetKxrFiles();
			String pathString = "";
			for(String path : paths){
				if (path != null && !path.endsWith("main.kxr")){
					pathString = pathString + path + ",";
				}
			}
			sq_pushstring_n(vm, pathString);
		}
	}

	/**
	 * Like the copy-progress getters below, this pushes 0 when kglView is null and maps a boolean
	 * to 1 or 0.
	 */
	public static void isHaveCopyAssetFile(int vm){
		if (KGLActivity.getInstance().kglView == null){
			sq_pushinteger_n(vm, 0);
		}else{
			sq_pushinteger_n(vm, KGLActivity.getInstance().kglView.isHaveCopyAssetFile()? 1: 0);
		}
	}

	/**
	 * Does nothing when kglView is null.
	 */
	public static void copyAssetKxrFile(int vm, String path){
		if (KGLActivity.getInstance().kglView != null){
			KGLActivity.getInstance().kglView.copyAssetKxrFiles(path);
		}
	}


	public static void getCopyAssetSize(int vm){
		if (KGLActivity.getInstance().kglView == null){
			sq_pushinteger_n(vm, 0);
		}else{
			sq_pushinteger_n(vm,  KGLActivity.getInstance().kglView.getCopyAssetSize());
		}
	}


	public static void isCopyAssetEnd(int vm){
		if (KGLActivity.getInstance().kglView == null){
			sq_pushinteger_n(vm, 0);
		}else{
			sq_pushinteger_n(vm,  KGLActivity.getInstance().kglView.isCopyAssetEnd()? 1: 0);
		}
	}

	/**
	 * Pushes milliseconds since the epoch, not seconds, as a decimal string.
	 */
	public static void getUnixTimeString(int vm) {
		sq_pushstring_n(vm, String.valueOf(System.currentTimeMillis()));
	}

	public static void shortVibrate(int vm) {
		KGLActivity.getInstance().shortVibrate();
	}

	/**
	 * Returns the native error code directly instead of pushing it onto the stack.
	 */
	public static int geterrorcode(int vm) {
		return sq_geterrorcode_n(vm);
	}
}
