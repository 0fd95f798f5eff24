/*
 * Hosts the script-driven game engine view and carries calls between its scripts and Android
 * screens, pickers, storage, location and purchases. onCreate installs a crash handler that writes
 * the stack trace to a private log, sets up the platform manager and sensor, and creates the
 * engine view unless the platform SDK must finish first. Script-facing methods start a dialog,
 * picker or location lookup and save the caller's vm and tag in sqInfo. The answer returns later
 * through onActivityResult, a listener or a dialog's onDismiss, and processInvoke queues it on the
 * engine thread as a "tag@payload" string with an index. An index of 0 means success and -1 means
 * failure; dialogs pass 1 or 0 for their buttons.
 */
package com.solnovik.getamped;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class KGLActivity extends FragmentActivity {
	/**
	 * Set on each onCreate, so it always points at the most recently created activity. Dialog
	 * fragments and static helpers reach the activity through it.
	 */
	static KGLActivity instance;
	/**
	 * Null until startKGLView runs, and set back to null in onDestroy. The key handlers check it,
	 * so keys fall back to default handling while it is null.
	 */
	KGLView kglView;

	/**
	 * Created during class initialization, so it is bound to the looper of whichever thread first
	 * initializes this class.
	 */
	private static final Handler handler = new Handler();
	private static Thread.UncaughtExceptionHandler crashHandler = null;	// onCreateが設定したハンドラ
	/**
	 * Kept static so that a recreated activity can reach past the previous wrapper to the handler
	 * that wrapper wrapped.
	 */
	private static Thread.UncaughtExceptionHandler crashHandlerWrapped = null;	// そのハンドラが包むハンドラ
	/**
	 * Replaced in each onCreate and handed to the platform manager. The static password checks and
	 * the dialog labels read their texts from it.
	 */
	private static NativeInfoMessage nativeInfoMessage = null;
	/**
	 * Every request that expects a later answer overwrites this one field. A second request made
	 * before the first answer arrives changes the vm and tag that the first answer is delivered
	 * with.
	 */
	private SQInfo sqInfo = null;		//messageからsq_alertEventに渡すためのID記録用
	private LocationManager locationManager = null;			// 位置情報取得用 -----------
	private LocationListener locationListner = null;			// 位置情報取得用 -----------
	private GpsStatus.Listener gpsStatusLocationListner = null;		// GPSの状態リスナー
	private Location location = null;					// 位置情報を入れておく変数
	/**
	 * Raised by showCustomDialog and lowered by CustomDialog.onDismiss. It never goes below zero.
	 */
	private int dialogCount = 0;			// 表示中のダイアログ数
	/**
	 * Set in onDestroy. After that, finish() does nothing at all.
	 */
	private boolean isFinishing = false;	// 終了処理中フラグ

	/**
	 * Static so that CustomProgressDialog.onDismiss can reset it to 0. startIndicator checks it so
	 * that only one spinner is shown at a time.
	 */
	private static int progressState = 0;	//prgressdialogの状態 0:表示無し 1:表示中
	/**
	 * Assigned in CustomProgressDialog.onCreateDialog and dismissed by stopIndicator.
	 */
	private static ProgressDialog waitDialog = null;
	private static File imagefolder;
	/**
	 * Indexed by the file number that deleteFileOutput parses. Entry 9 is the image that doShare
	 * sends.
	 */
	private static String[] imagepath;
	/**
	 * Parallel to imagepath, with one MIME type per path, in the form
	 * MediaScannerConnection.scanFile takes.
	 */
	private static String[] imagefmt;

	private Context context;
	MediaScannerConnection mMediaScannerConnection;
	MediaScannerConnection.MediaScannerConnectionClient mScannerConnectionClient;
	private Vibrator vibrator = null;

	// 入出力フォルダ
	public static File exportfolder;
	public static File importfolder;
	private static final String LOG_FILENAME = "exp.log";
	/**
	 * The four request codes must differ from each other and from 1001, the purchase code, because
	 * onActivityResult picks its branch by comparing against them.
	 */
	private static final int ACTION_GETIMAGE = 10000;
	private static final int ACTION_GETIMAGE_KK = 10001;
	private static final int ACTION_GETTEXTINPUT = 10002;
	private static final int ACTION_SAVESKIN_KK = 10003;
	/**
	 * Set only by prepareFolders when external storage is mounted. Otherwise it keeps its previous
	 * value, which is null in a fresh process.
	 */
	public static String downloadfolderPath;

	//device回転センサ関係
	private SensorManager mSensorManager;
	private SensorEventListener mSensorListener;
	/**
	 * The last display rotation seen by the sensor listener. It starts at 0.
	 */
	private int mRotation;

	// share用
	private final byte TWITTER_ID = 0;
	private final byte FACEBOOK_ID = 1;
	private final byte LINE_ID = 2;
	// 取得対象SNSアプリのパッケージ
	private final String[] sharePackages = {
		"com.twitter.android",
		"com.facebook.katana",
		"jp.naver.line.android"
	};

	/* static */

	static {
		// Runs once per process, when the class is initialized. mkdir creates only the last folder
		// level, so this relies on the public pictures folder already existing.
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		System.err.println("HOGE st!! : " + file.getAbsolutePath() + ", " + file.getPath());
		imagefolder = new File(file.getAbsolutePath() + "/getampedx");
		if (!imagefolder.exists()) {
			System.err.println("HOGE st2!! : " + imagefolder.getAbsolutePath());
			imagefolder.mkdir();
		}
		// Ten fixed file names under imagefolder. A file's position in this array is its file
		// number for the other methods.
		imagepath = new String[]{
			imagefolder.getAbsolutePath() + "/myhead.png",
			imagefolder.getAbsolutePath() + "/myface1.png",
			imagefolder.getAbsolutePath() + "/myface2.png",
			imagefolder.getAbsolutePath() + "/myface3.png",
			imagefolder.getAbsolutePath() + "/myface4.png",
			imagefolder.getAbsolutePath() + "/myface5.png",
			imagefolder.getAbsolutePath() + "/myface6.png",
			imagefolder.getAbsolutePath() + "/myface7.png",
			imagefolder.getAbsolutePath() + "/mybody.png",
			imagefolder.getAbsolutePath() + "/share.png"
		};
		imagefmt = new String[]{
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png",
			"image/png"
		};
	}

	
	/* public/static */

	public static KGLActivity getInstance() { return instance; }
	public static Handler getHandler() { return handler; }

	/* public/instance */


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ordering in onCreate matters: context is set before prepareFolders uses it, and the
		// window feature is requested before any content view is set.
		Log.i("tag","くりえいと");
		instance = this;

		// Installed from onCreate. A recreation wraps the handler that the earlier start's handler
		// wrapped, not that handler itself, so the handlers do not stack up.
		Thread.UncaughtExceptionHandler default_exceptionhandler =
		Thread.getDefaultUncaughtExceptionHandler() == crashHandler ? crashHandlerWrapped : Thread.getDefaultUncaughtExceptionHandler();
		// For example, on first start the default handler is the system's S, so the new wrapper W1
		// wraps S. After a recreation the default handler is W1, which equals crashHandler, so the
		// new wrapper W2 also wraps S and not W1.
		crashHandlerWrapped = default_exceptionhandler;

		// The new handler is also stored in crashHandler, so the next onCreate can recognize it as
		// the current default.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler = new Thread.UncaughtExceptionHandler() {
			// A one-shot flag for the lifetime of this handler. Only the first crash is logged and
			// reported; later crashes go straight to the wrapped handler.
			private volatile boolean handlingCrash = false;

			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				try {
					if (!handlingCrash) {
						handlingCrash = true;
						// Renders the whole stack trace, including causes, into one string.
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						throwable.printStackTrace(pw);
						String stacktrace = sw.toString();

						// saveLog truncates the file each time, so only the latest crash is kept.
						saveLog(stacktrace);
						// Unlike the lifecycle methods, this path checks getInstance for null
						// before calling it.
						PlatformManager platform = PlatformManager.getInstance();
						if( platform != null ) {
							platform.uncaughtException(throwable);
						}
					}
				} finally {
					// Because this is in finally, the wrapped handler receives every exception,
					// even one thrown by logging or by the platform manager.
					default_exceptionhandler.uncaughtException(thread, throwable);
				}
			}
		});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		// notificationの中身を消す
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Used by getLog, clearLog, prepareFolders and the download-path lookups in the picker
		// results.
		context = getApplicationContext();		// ファイル読み込みのため、applicationContextも取得しておく

		// Runs before super.onCreate, so the export and import folders exist before the engine
		// starts.
		prepareFolders();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The message object is passed to the new manager before init runs. Later calls reach the
		// manager through PlatformManager.getInstance().
		PlatformManager pm = new PlatformManager();
		nativeInfoMessage = new NativeInfoMessage();
		pm.setingNativeInfoMessage(nativeInfoMessage);
		pm.init(); // プラットフォームAPI初期化
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		//device回転センサ関係
		mSensorManager.registerListener(mSensorListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				//精度が変わった時のイベント
			}
			public void onSensorChanged(SensorEvent se) {
				// 向きが変わったときのイベント情報を取得する
				int rotation = getWindowManager().getDefaultDisplay().getRotation();
				if( mRotation != rotation ) {
					Log.i("tag","くるっと: " + rotation);
					mRotation = rotation;
				}
			}
		}, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), // 種類
				SensorManager.SENSOR_DELAY_NORMAL  // 通知間隔
		);

		// When waiting is needed, the view is not created here. kglView then stays null and keys
		// get default handling until startKGLView runs.
		if( !pm.needToWaitForSDKInit() ) {
			startKGLView();
		}
	}

	/**
	 * Builds the engine view with the application context and this activity. Screen flags are
	 * applied before the view is installed, and then the engine is started with a single argument,
	 * the script archive path.
	 */
	public void startKGLView() {
		kglView = new KGLView(getApplicationContext(), this);
		setScreenMode();
		setContentView(kglView);

		String[] args = {"bin/main.kxr"};
		kglView.startKGL(args); // KGL実行
	}

	/**
	 * MODE_PRIVATE without append truncates the file, and the text is written as UTF-8. IO errors
	 * are dropped without any report.
	 */
	private void saveLog(String str) {
		try {
			FileOutputStream fos = openFileOutput(LOG_FILENAME, MODE_PRIVATE);
			PrintWriter pw = new PrintWriter( new OutputStreamWriter(fos, "UTF-8"));

			pw.write(str);

			pw.close();
		} catch( IOException ignore ) {
		}
	}

	/**
	 * Returns null when the log file is missing or cannot be read. readLine drops the line breaks
	 * and the lines are joined with nothing between them, so "a\nb" comes back as "ab".
	 */
	public String getLog() {
		String text = null;

		try {
			StringBuffer sb = new StringBuffer();

			File logfile = context.getFileStreamPath(LOG_FILENAME);
			if( logfile == null || !logfile.exists() ) return text;

			FileInputStream fis = openFileInput(LOG_FILENAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

			String str;
			while( (str = br.readLine()) != null ) {
				sb.append(str);
			}

			br.close();

			text = sb.toString();
		} catch( IOException ignore ) {
			ignore.printStackTrace();
		}

		return text;
	}

	/**
	 * Deletes the log file. When no file exists it returns without doing anything.
	 */
	public void clearLog() {
		File logfile = context.getFileStreamPath( LOG_FILENAME );
		if( logfile == null || !logfile.exists() ) return;
		logfile.delete();
	}

	/**
	 * The script receives app event 2 only while a VM exists; onDestroy resets sqvm to 0. The
	 * platform manager is notified in every case, even when it receives a vm of 0.
	 */
	@Override
	protected void onResume() {
		Log.i("tag","おんれじゅーむ");
		super.onResume();
		setScreenMode();		//ソフトキー回避
		if (SQVM.sqvm!=0) {
			SQVM.sq_appEvent_n(SQVM.sqvm,2);		//squirrelのvmを取得してapp.EventNに送る
		}
		PlatformManager.getInstance().onResume(SQVM.sqvm);
	}

	public int getRingerMode() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}

	/**
	 * Mirrors onResume, with app event 3 for the script.
	 */
	@Override
	protected void onPause() {
		Log.i("tag","おんぽーず");
		super.onPause();
		if (SQVM.sqvm!=0) {
			SQVM.sq_appEvent_n(SQVM.sqvm,3);		//squirrelのvmを取得してapp.EventNに送る
		}
		PlatformManager.getInstance().onPause(SQVM.sqvm);
	}

	/**
	 * The platform manager is notified before super.onRestart, unlike onStart, which only logs.
	 */
	@Override
	protected void onRestart() {
		Log.i("tag","おんりすたーと");
		PlatformManager.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("tag","おんすたーと");
		super.onStart();
	}

	/**
	 * The platform manager sees the stop before super.onStop runs.
	 */
	@Override
	protected void onStop() {
		Log.i("tag","おんすとっぷ");
		PlatformManager.getInstance().onStop(SQVM.sqvm);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		PlatformManager.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * The first call, made while the platform has not yet terminated, only asks it to terminate.
	 * The activity finishes only on a call made after hasTerminated is true. Once onDestroy has
	 * set isFinishing, every call is ignored.
	 */
	@Override
	public void finish() {
		if( !isFinishing ) {
			if( !PlatformManager.getInstance().hasTerminated ) {
				PlatformManager.getInstance().terminate();
			}
			else {
				super.finish();
			}
		}
	}

	/**
	 * isFinishing is set first, so a finish() call made while shutting down is ignored. kglView is
	 * cleared only if stopKGL returns normally. sqvm is reset to 0 at the end so later lifecycle
	 * callbacks send no script events.
	 */
	@Override
	protected void onDestroy() {
		Log.i("tag", "HOGE DESTROOOOOOOOOOOOOOOOOOOOOOOOOOOOOYYYY");
		isFinishing = true;
		Log.i("tag", "HOGE D1");
		if( kglView != null ) {
			try {
				kglView.stopKGL();
				kglView = null;
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
		}
		Log.i("tag","HOGE D2");
		super.onDestroy();
		mSensorManager.unregisterListener(mSensorListener);
		if (locationListner!=null) {
			locationManager.removeUpdates(locationListner);
		}
		if (gpsStatusLocationListner != null) {
			locationManager.removeGpsStatusListener(gpsStatusLocationListner);
		}
		SQVM.sqvm = 0;
		Log.i("tag","HOGE D3");
		Log.i("tag","HOGE D4");
	}

	/**
	 * Key-up is forwarded as event code 203 and key-down as 201. The call returns true once
	 * forwarding is tried, even if pushKeyEvent threw.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if( !_checkIgnoreKey(keyCode) && kglView != null ) {
			try {
				kglView.pushKeyEvent(203, keyCode, 0, 0, 1);
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
			result = true;
		}
		else {
			result = super.onKeyUp( keyCode, event );
		}

		return result;
	}

	/**
	 * Returns true only for the two volume keys. Those keys bypass the engine and go to the
	 * default handling.
	 */
	public boolean _checkIgnoreKey(int keyCode) {
		switch( keyCode ) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			default: return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if( !_checkIgnoreKey(keyCode) && kglView != null ) {
			try {
				kglView.pushKeyEvent(201, keyCode, 0, 0, 1);
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/* squirrel/java interface */

	//プラットフォーム非依存型共通関数インターフェース
	//アプリ内課金
	//アプリ内アイテム購入(app.beginPurchase)
	public void beginAppPurchase(int vm, String productId, String itemType, String developerPayload) {		//apppurchase
		sqInfo = new SQInfo(vm,"");
		Log.i("sqInfo", "sqInfo : " + sqInfo);
		PlatformManager.getInstance().setSqInfo(sqInfo);
		PlatformManager.getInstance().beginPurchase(vm, productId, itemType, developerPayload);
	}
	
	/**
	 * Every request code, including those handled here, is also passed on to the platform manager
	 * at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase result arrives under request code 1001 and is forwarded with its code, data
		// and signature. A purchase screen closed with no result intent counts as a user cancel.
		if (requestCode == 1001) {
			// With a result intent but no RESPONSE_CODE extra, the code counts as OK. With no
			// intent at all it counts as a user cancel.
			int responseCode = data != null ? data.getIntExtra( "RESPONSE_CODE", PlatformManager.BILLING_RESPONSE_RESULT_OK ) : PlatformManager.BILLING_RESPONSE_RESULT_USER_CANCELED;
			String purchaseData = data != null ? data.getStringExtra( "INAPP_PURCHASE_DATA" ) : null;
			String dataSignature = data != null ? data.getStringExtra( "INAPP_DATA_SIGNATURE" ) : null;
			PlatformManager.getInstance().callbackPurchase(0, responseCode, purchaseData, dataSignature, null);
		}
		else if( requestCode == ACTION_GETIMAGE ) {
			processGetImage( requestCode, resultCode, data );
		}
		else if( requestCode == ACTION_GETIMAGE_KK ) {
			processGetImageKK( requestCode, resultCode, data );
		}
		else if( requestCode == ACTION_GETTEXTINPUT ) {
			// Only RESULT_OK produces a callback; a cancelled text input sends nothing to the
			// script. For example, tag "TD_X" with text "abc" is sent as "TD_X@abc" with index 0.
			if (resultCode == RESULT_OK) {
				String resText = data.getStringExtra("textinput");				//デバイスから返ってきた文字列を入れるための変数
				// The vm and tag come back from the result intent and not from sqInfo, so other
				// requests in between cannot change them.
				int resVM = data.getIntExtra("vm",0);
				String resTag = data.getStringExtra("tag")+"@"+resText;
				getInstance().processInvoke(resVM, resTag, 0);
			}
		}
		else if( requestCode == ACTION_SAVESKIN_KK ) {
			processSaveSkinKK( requestCode, resultCode, data );
		}

		PlatformManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	//アプリ内購入アイテム再取得(app.getRePurchaseItem)
	public void getRePurchaseItem(int vm) {
		PlatformManager.getInstance().getRePurchaseItem(vm);
	}
	
	//アプリ内購入状態取得(app.getAppPurchaseState)
	public int getAppPurchaseState(int vm) {		//apppurchase
		return PlatformManager.getInstance().getPurchaseState();
	}
	//アプリ内購入レシート取得(app.getAppPurchaseReceipt)
	public String getAppPurchaseReceipt(int vm) {		//apppurchase
		return PlatformManager.getInstance().getPurchaseReceipt();
	}
	//アプリ内購入シグネチャ取得(app.getAppPurchaseSignature)
	public String getAppPurchaseSignature(int vm) {		//apppurchase
		return PlatformManager.getInstance().getPurchaseSignature();
	}
	//アプリ内購入注文ID取得
	public String getAppOrderId(int vm) {		//apppurchase
		return PlatformManager.getInstance().getOrderId();
	}
	//アプリ内購入ERROR取得(app.getAppPurchaseError)
	public String getAppPurchaseError(int vm) {		//apppurchase
		return PlatformManager.getInstance().getPurchaseError();
	}
	//アプリ内アイテム消費状態に(app.consumePurchaseItem)
	public void consumePurchaseItem(int vm, String item) {		//apppurchase
		PlatformManager.getInstance().finishPurchase(vm, item);
	}
	//アプリ内アイテム消費状態完了(app.finishAppPurchase)
	public void finishAppPurchase(int vm) {		//apppurchase
		String receipt = PlatformManager.getInstance().getPurchaseReceipt();
		if (receipt != null) {
			consumePurchaseItem(vm, receipt);
		}
	}
	//アプリ内アイテムデータ取得(app.getAppPurchaseItem)
	public String getAppPurchaseItem(int vm, String itemType) {
		return PlatformManager.getInstance().getPurchaseItem(itemType);
	}

	// KGLスレッド上でsq_alertEventを呼ぶ
	private void processInvoke(final int vm, final String tag, final int idx) {
		// The script callback runs on the KGL thread, not the UI thread. kglView must already exist.
		getInstance().kglView.kglthread.queueEvent(new Runnable(){public void run(){
			// Runs later on the KGL thread with the captured values, so the caller returns before
			// the script sees the result.
			SQVM.sq_alertEvent_n(vm, tag, idx);
		}});
	}

	// app.viewTitleDialog
	public void viewTitleDialog() {
		// Sends app event -3 to the current VM without checking whether sqvm is 0.
		SQVM.sq_appEvent_n(SQVM.sqvm,-3);
	}

	/**
	 * Handles picker results on systems before KitKat, for both images and skins. Only the
	 * presence of data is checked, not resultCode. A file URI gives its path directly; any other
	 * URI is resolved through the media DATA column. For example, tag "FI_IMAGE" with
	 * "/sdcard/a.png" is sent as "FI_IMAGE@/sdcard/a.png" with index 0.
	 */
	private void processGetImage( int requestCode, int resultCode, Intent data ) {
		try {
			if( data == null ) {
				this.processInvoke( sqInfo.vm, sqInfo.tag + "@", -1 );
			}
			else {
				System.err.println("HOGE result10000 : " + requestCode + ", " + resultCode + ", " + data + ", " +
					data.getData().getScheme());

				if( "file".equals(data.getData().getScheme()) ) {
					String filepath = data.getData().getPath();

					this.processInvoke(sqInfo.vm, sqInfo.tag+"@"+filepath, 0);
				}
				else {
					Cursor cursor = getContentResolver().query(
						data.getData(), new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
					String filepath;
					try {
						// The moveToFirst result is not checked. An empty cursor makes getString
						// throw, and the catch below then sends the -1 callback.
						cursor.moveToFirst();
						filepath = cursor.getString(0);
					} finally {
						cursor.close();
					}

					this.processInvoke(sqInfo.vm, sqInfo.tag+"@"+filepath, 0);
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
			processInvoke(sqInfo.vm, sqInfo.tag+"@", -1);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void processSaveSkinKK( int requestCode, int resultCode, Intent data ) {
		try {
			if( data == null ) {
				this.processInvoke( sqInfo.vm, sqInfo.tag + "@", -1 );
				return;
			}

			System.err.println( "HOGE result10003 : " + requestCode + ", " + resultCode + ", " + data );

			String authority = data.getData().getAuthority();
			System.err.println( "HOGE result10003! : " + authority + ", " + data.getData().getPath() );

			if( "com.android.externalstorage.documents".equals(authority) ) {
				final String docId = DocumentsContract.getDocumentId( data.getData() );
				// Document ids here have the form "volume:relative/path". For
				// "primary:getampedx/export/a.dat", split[0] is "primary" and the path becomes the
				// external storage root plus "/getampedx/export/a.dat".
				final String[] split = docId.split( ":" );
				final String type = split[0];

				if( "primary".equalsIgnoreCase(type) ) {
					String filepath = Environment.getExternalStorageDirectory() + "/" + split[1];

					this.processInvoke( sqInfo.vm, sqInfo.tag + "@" + filepath, 0 );
					return;
				}
			}
			else if( "com.android.providers.downloads.documents".equals(authority) ) {
				// The document id is parsed as a number. A non-numeric id throws
				// NumberFormatException, which ends in the -1 callback.
				final String docId = DocumentsContract.getDocumentId(data.getData());
				final Uri contentUri = ContentUris.withAppendedId(
					Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

				String filepath = getDataColumn( context, contentUri );
				if( filepath != null ) {
					this.processInvoke( sqInfo.vm, sqInfo.tag + "@" + filepath, 0 );
					return;
				}
			}
			else if( "com.google.android.apps.docs.storage".equals(authority) ) {
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		this.processInvoke(sqInfo.vm, sqInfo.tag+"@", -1);
	}

	/**
	 * Returns the "_data" column of the first row. It returns null when the query returns no
	 * cursor or no rows, and it throws if the column is missing. The cursor is closed in every
	 * case.
	 */
	public static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = new String[] { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if( cursor == null ) return null;

			if( cursor.moveToFirst() ) {
				final int col_idx = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(col_idx);
			}
		} finally {
			if( cursor != null ) cursor.close();
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void processGetImageKK( int requestCode, int resultCode, Intent data ) {
		try {
			if( data == null ) {
				this.processInvoke( sqInfo.vm, sqInfo.tag + "@", -1 );
				return;
			}

			System.err.println("HOGE result10001 : " + requestCode + ", " + resultCode + ", " + data);
			
			String authority = data.getData().getAuthority();
			System.err.println("HOGE result10001! : " + authority + ", " + data.getData().getPath());

			if( "com.android.externalstorage.documents".equals(authority) ) {
				final String docId = DocumentsContract.getDocumentId( data.getData() );
				final String[] split = docId.split( ":" );
				final String type = split[0];

				if( "primary".equalsIgnoreCase(type) ) {
					String filepath = Environment.getExternalStorageDirectory() + "/" + split[1];

					this.processInvoke( sqInfo.vm, sqInfo.tag + "@" + filepath, 0 );
					return;
				}
			}
			else if( "com.android.providers.media.documents".equals(authority) ) {
				final String docId = DocumentsContract.getDocumentId( data.getData() );
				// Media document ids have the form "type:id". For "image:42", the row with _id 42
				// is looked up in the external images table.
				final String[] split = docId.split( ":" );
				final String selection = "_id=?";
				final String[] selArgs = new String[] {
					split[1]
				};

				System.err.println("HOGE aaa : " + docId + ", " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
				
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.ImageColumns.DATA },
					selection, selArgs, null);
				String filepath;
				try {
					cursor.moveToFirst();
					// Unlike the other branches, the tag prefix is built into filepath here. As in
					// processGetImage, an empty cursor throws and ends in the -1 callback.
					filepath = this.sqInfo.tag + "@" + cursor.getString(0);
				} finally {
					cursor.close();
				}

				this.processInvoke( this.sqInfo.vm, filepath, 0 );
				return;
			}
			else if( "com.android.providers.downloads.documents".equals(authority) ) {
				final String docId = DocumentsContract.getDocumentId(data.getData());
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse(
					"content://downloads/public_downloads"), Long.valueOf(docId));

				String filepath = getDataColumn(context, contentUri);
				if( filepath != null ) {
					this.processInvoke( sqInfo.vm, sqInfo.tag + "@" + filepath, 0 );
					return;
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}

		this.processInvoke( sqInfo.vm, sqInfo.tag + "@", -1 );
	}

	//ファイル選択ダイアログ (app.showFileInput)
	public void showFileInput(int vm, String title, String opt) {
		sqInfo = new SQInfo(vm,opt);	// backtag;vm
		System.err.println("HOGE FI : " + opt + ", " + Build.VERSION.SDK_INT)	;
		if (opt.equals("FI_IMAGE")) {
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
				// 4.4 未満
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/png");
				startActivityForResult(intent, ACTION_GETIMAGE);
			}
			else {
				// 4.4 以上
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.setType("image/*");
				String[] mimetypes = {"image/jpeg", "image/png"};
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, ACTION_GETIMAGE_KK);
			}
		}
		else if (opt.equals("FI_SKIN")) {
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
				// 4.4 未満
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("application/octet-stream");
				startActivityForResult(intent, ACTION_GETIMAGE);
			}
			else {
				// 4.4 以上
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.setType("application/octet-stream");
				startActivityForResult(intent, ACTION_GETIMAGE_KK);
			}
		}
	}

	//ファイルダイアログ (app.showFileOutput)
	public void showFileOutput(int vm, String fname, String opt) {
		System.err.println("HOGE FOOOOOOOOOOOOOOO");
		if (opt.equals("FO_IMAGE")) {
			processInvoke(vm, opt + "@" + imagefolder.getAbsolutePath(), 0);
		}
		else if (opt.equals("FO_SKIN")) {
			sqInfo = new SQInfo(vm, opt );
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.setDataAndType( Uri.fromFile(exportfolder), "application/octet-stream" );
			intent.putExtra( Intent.EXTRA_TITLE, fname );
			startActivityForResult( intent, ACTION_SAVESKIN_KK );
		}
	}

	//データ更新通知(app.refreshFileOutput)
	public void refreshFileOutput(int vm, String param, String opt) {
		System.err.println("HOGE RFOOOOOOOOOOOOOOO");
		if (param.equals("")) {
			MediaScannerConnection.scanFile(this, imagepath, imagefmt, null);
		}
		else {
			MediaScannerConnection.scanFile(this, new String[] { param }, null, null);
		}
	}
	//データ削除(app.deleteFileOutput)
	public void deleteFileOutput(int vm, String param, String opt) {
		System.err.println("HOGE DLOOOOOOOOOOOOOOO");
		if (!param.equals("")) {
			int fileno = Integer.parseInt(param);
			if (fileno>=0) {
				this.getContentResolver().delete(
					MediaStore.Files.getContentUri("external"),
					MediaStore.Files.FileColumns.DATA + "=?",
					new String[] { imagepath[fileno] });
			}
		}
	}

	public int getDialogCount() { return dialogCount; }
	public void incDialogCount() { ++dialogCount; }
	public void decDialogCount() { if( dialogCount > 0 ) --dialogCount; }

	//カスタムダイアログ表示 (app.showCustomDialog)
	public void showCustomDialog(int vm, String msg, String tag, String btn1, String btn2) {
		CustomDialog ad = CustomDialog.newInstance(vm, msg, tag, btn1, btn2);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(ad, null);
		ft.commitAllowingStateLoss();
		incDialogCount();
	}

	//インジケータ・スタート(app.startIndicator)
	public void startIndicator() {
		// The state is set to 1 before the commit, so repeated calls add no second spinner. It
		// returns to 0 only when the dialog is dismissed.
		if (progressState==0) {
			progressState = 1;
			CustomProgressDialog pd = CustomProgressDialog.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(pd, null);
			ft.commitAllowingStateLoss();
		}
	}

	//インジケータ・ストップ(app.stopIndicator)
	public void stopIndicator() {
		// Sleeps on the calling thread before dismissing. progressState is reset by
		// CustomProgressDialog.onDismiss, not here.
		if (progressState==1) {
			// 1秒待ってから閉じる
			try { Thread.sleep(1000); }
			catch (Exception e) { }
			waitDialog.dismiss();
		}
	}

	// ペースト用(app.pasteStr)
	public void pasteStr(final String text) {
		// Places the text on the clipboard as a plain-text clip. The work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				ClipData.Item col_item = new ClipData.Item(text);
				ClipDescription col_desc = new ClipDescription("text_data", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
				ClipData cd = new ClipData(col_desc, col_item);

				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(cd);
			}
		});
	}

	// 緯度経度(app.startGetLocation)
	public void startGetLocation(int vm) {
		Log.i("tag","call kglactivity startGetLocation");
		sqInfo = new SQInfo(vm,"DT_LOCATION");		//場所を表すタグとvmを保存
		location = null;								//locationを初期化
		runOnUiThread(new Runnable(){
			@Override public void run() {
				//GPSとNETの有効判定
				boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				Log.d("GPS Enabled", isGpsEnable ? "OK" : "NG");
				boolean isNetEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				Log.d("Network Enabled", isNetEnable ? "OK" : "NG");
				if(!isGpsEnable && !isNetEnable){
					processInvoke(sqInfo.vm,sqInfo.tag+"@error,NotProviderEnabled",0);	//GPSとNETが共に無効
					return;	//おわり
				}
				Criteria criteria		= new Criteria();								// 端末の位置情報を取得するための設定クラス
				criteria.setBearingRequired(false);										// 方位は不要
				criteria.setSpeedRequired(false);										// 速度は不要
				criteria.setAltitudeRequired(false);									// 高度は不要
				// Any earlier registration is removed first, so repeated calls do not leave a
				// second set of updates running.
				if(locationListner != null){
					locationManager.removeUpdates(locationListner);
				}
				if(gpsStatusLocationListner != null){
					locationManager.removeGpsStatusListener(gpsStatusLocationListner);
				}
				if(locationListner == null){
					// The same listener is registered with both providers. The first fix from
					// either one sends "tag@lat,lng", and removeUpdates(this) then stops both.
					locationListner = new LocationListener(){
						@Override public void onLocationChanged(Location loc){
							location = loc;
							Log.d("GPS", "onLocationChanged: Lat=" + location.getLatitude() + " Lng=" + location.getLongitude());
							locationManager.removeUpdates(this);
							processInvoke(sqInfo.vm,sqInfo.tag+"@"+location.getLatitude()+","+location.getLongitude(),0);
							locationListner = null;
						}
						@Override public void onProviderDisabled(String provider){
							Log.d("GPS", "onProviderDisabled:" + provider);
						}
						@Override public void onProviderEnabled(String provider){
							Log.d("GPS", "onProviderEnabled:" + provider);
						}
						// Each status change sends one callback under the fixed DT_LOCATION tag,
						// AVAILABLE included.
						@Override public void onStatusChanged(String provider, int status, Bundle extras){
							Log.d("GPS", "onStatusChanged:" + status);
							if(status == LocationProvider.AVAILABLE){	//状態利用可能
								processInvoke(sqInfo.vm,"DT_LOCATION@error,AVAILABLE",0);
							}else if(status == LocationProvider.OUT_OF_SERVICE){	//サービスの範囲外にある状態
								processInvoke(sqInfo.vm,"DT_LOCATION@error,OUTOFSERVICE",0);
							}else if(status == LocationProvider.TEMPORARILY_UNAVAILABLE){	//一時的に利用不可である状態
								processInvoke(sqInfo.vm,"DT_LOCATION@error,TEMPUNAVAILABLE",0);
							}
						}
					};
				}
				if(isGpsEnable){
					Log.d("GPS", "GPS start");
					if(gpsStatusLocationListner == null){
						gpsStatusLocationListner = new GpsStatus.Listener() {
							public void onGpsStatusChanged(int event){
								switch(event){	// GPSの状態変化に応じた処理を記述
									case GpsStatus.GPS_EVENT_STARTED:	// GPS使用開始
										Log.d("GPS", "GPS_EVENT_STARTED");
									break;
									case GpsStatus.GPS_EVENT_STOPPED:	// GPS停止
										Log.d("GPS", "GPS_EVENT_STOPPED");
									break;
									case GpsStatus.GPS_EVENT_FIRST_FIX:	// 初めての測位
										Log.d("GPS", "GPS_EVENT_FIRST_FIX");
									break;
									case GpsStatus.GPS_EVENT_SATELLITE_STATUS:	// 衛星ステータス情報
										Log.d("GPS", "GPS_EVENT_SATELLITE_STATUS");
									break;
									default:
									break;
								}
							}
						};
					}
					locationManager.addGpsStatusListener(gpsStatusLocationListner);	//GPSリスナーを登録
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListner);
				}
				if(isNetEnable){
					Log.d("GPS", "NET start");
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListner);
				}
				// The handler is created inside the UI-thread runnable, so the timeout also runs
				// on the main thread. It fires even after a successful fix and then only logs.
				new Handler().postDelayed(new Runnable(){ @Override public void run() {
					if(location != null){ Log.d("GPS", "get end"); return; }
					Log.d("GPS", "timeout");
					// No fix came: the updates stop here, so a later fix sends no second answer.
					if(locationListner != null){
						locationManager.removeUpdates(locationListner);
						locationListner = null;
					}
					// Falls back through the last known GPS, network and passive locations, in
					// that order, and stops at the first one that is not null.
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(location == null){
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if(location == null){
							location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						}
					}
					// 15 * 60 * 1000 is 900000 ms. A fix 10 minutes old (600000) is accepted; one
					// 20 minutes old (1200000) gives "DT_LOCATION@error".
					if(location != null && ((System.currentTimeMillis()-location.getTime()) <= 15 * 60 * 1000)){
						Log.d("GPS", "getLastKnownLocation: Lat = " + location.getLatitude() + "Lng = " + location.getLongitude());
						processInvoke(sqInfo.vm,"DT_LOCATION@"+location.getLatitude()+","+location.getLongitude(),0);
					}else{
						Log.d("GPS", "getLastKnownLocation: null");
						processInvoke(sqInfo.vm,"DT_LOCATION@error",0);
					}
				}}, 15000);																		// 15秒後に処理を実行。
			}
		});
	}

	//ストアへ飛ぶ(app.jumpStore)
	public void jumpStore() {
		PlatformManager.getInstance().jumpStore();
	}

	//レビューページへ飛ぶ(app.jumpReview)
	public void jumpReview(String url) {
		PlatformManager.getInstance().jumpReview(url);
	}

	//result共有(app.shareResult)
	public void shareResult(String str) {
		Log.i("tag","shareResult str : " + str);
		switch(str){
			case "TWITTER":
				doShare(TWITTER_ID);
				break;
			case "FACEBOOK":
				doShare(FACEBOOK_ID);
				break;
			case "LINE":
				doShare(LINE_ID);
				break;
		}
	}

	// 他アプリにシェアする
	private void doShare(byte appId){
		if(isShareAppInstall(appId)){
			File file = new File(imagepath[9]);
			Intent share=new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage(sharePackages[appId]);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
			startActivity(share);
		}else{
			shareAppDl(appId);
		}
	}

	// 他アプリがインストールされているか？
	private Boolean isShareAppInstall(byte appId){
		PackageManager pkgManager = getPackageManager();
		try {
			pkgManager.getApplicationInfo(sharePackages[appId], PackageManager.GET_META_DATA);
			return true;
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}

	// 他アプリのダウンロードページに飛ばす
	private void shareAppDl(int appId){
		Uri uri = Uri.parse("market://details?id=" + sharePackages[appId]);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * bitmapをPNGでローカルストレージに保存する
	 * @param aFilename
	 * @param aBitmap
	 * @param aContext
	 */
	public static final boolean savePngLocalStorage( String aFilename, Bitmap aBitmap, Context aContext ) throws IOException {
		OutputStream fileStream = null;
		Bitmap copyImage = null;

		try {
			fileStream = aContext.openFileOutput( aFilename, MODE_PRIVATE );
			copyImage = aBitmap.copy( Bitmap.Config.ARGB_8888, true );

			return copyImage.compress( Bitmap.CompressFormat.PNG, 100, fileStream );
		}
		finally {
			if( copyImage != null ) copyImage.recycle();

			try { fileStream.close(); } catch( Exception ignore ) { }
		}
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public String getVersionName(){
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		String versionName = "";

		try {
			versionName = packageManager.getPackageInfo( packageName, 0 ).versionName;
		}
		catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Only stores the mode. It takes effect on the next setScreenMode call, which happens on
	 * resume, on focus gain, in startKGLView and in waitToSetScreenMode.
	 */
	public void setFullScreenMode(int mode) {
		SharedPreferences sp = getSharedPreferences("DataSave", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("screenmode", mode);
		editor.apply();
	}

	/**
	 * 0 clears the keep-screen-on flag and 1 sets it; other values change nothing. Either change
	 * is posted to the UI thread.
	 */
	public void setKeepScreenMode(int mode) {
		if( mode == 0 ) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			// スクリーンオフを許可
				}
			});
		}
		else if( mode == 1 ) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			// スクリーンオフを不許可
				}
			});
		}
	}

	/**
	 * When nothing is stored the mode defaults to 1. Mode 1 on KitKat or later gives sticky
	 * immersive full screen, and mode 0 gives low profile. Mode 1 on older systems, or any other
	 * value, leaves the flags unchanged.
	 */
	public void setScreenMode() {
		SharedPreferences sp = getSharedPreferences( "DataSave", MODE_PRIVATE );
		int screenmode = sp.getInt( "screenmode", 1 );

		final View decor = getWindow().getDecorView();
		int opt = 0;
		if( (screenmode == 1) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) ) {
			opt |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE 				// for stable UI
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 	// layout as if NavigationBar is hidden
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 		// layout as if StatusBar is hidden
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 			// for hide NavigationBar
					| View.SYSTEM_UI_FLAG_FULLSCREEN 				// for hide StatusBar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; 		// for immersive mode

			decor.setSystemUiVisibility(opt);
		}
		else if( screenmode == 0 ) {
			opt = View.SYSTEM_UI_FLAG_LOW_PROFILE; 				// for low profile

			decor.setSystemUiVisibility(opt);
		}
	}

	/**
	 * d is a delay in milliseconds. The handler is created on the UI thread, so setScreenMode runs
	 * there.
	 */
	public void waitToSetScreenMode(final int d) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						setScreenMode();
					}
				}, d);
			}
		});
	}

	/**
	 * Returns a new message when the text is invalid, and otherwise returns errmsg unchanged, so a
	 * chain of calls ends with the message from the last failing check. "abc" is too short,
	 * "abc12!" has a bad character, and "abc123" passes errmsg through.
	 */
	public static String checkPasswordChar(EditText edit, String errmsg) {
		String passtext = edit.getText().toString();
		if (passtext.length()<6) return nativeInfoMessage.passwordshorty;
		int i;
		for (i=0;i<passtext.length();i++) {
			char a = passtext.charAt(i);
			if ((('0'<=a) && (a<='9')) || (('A'<=a) && (a<='Z')) || (('a'<=a) && (a<='z'))) {
			}
			else { return nativeInfoMessage.passwordchar; }
		}
		return errmsg;
	}

	/**
	 * Returns a message key instead of text. A name of 10 characters passes and 11 fails. '@' is
	 * rejected because the dialog uses it to separate fields when joining results, and '|' and
	 * space are rejected too.
	 */
	public static String checkNameChar(EditText edit, String errmsg) {
		String nametext = edit.getText().toString();
		int i;
		if (10<nametext.length()) return "!!dialogmsg:name.limit";
		for (i=0;i<nametext.length();i++) {
			char a = nametext.charAt(i);
			if (a=='@' || a=='|' || a==' ') {
				return "!!dialogmsg:name.ignore.char";
			}
		}
		return errmsg;
	}

	
	/**
	 * キャッシュファイル削除
	 */
	public void downloadCacheClear(String cacheName){
		Log.i("tag","downloadCacheClear android "  + "start cacheName : " + cacheName);
		File file = new File(cacheName);
		Log.i("tag","downloadCacheClear "  + "File");
		if(file != null && file.exists()){
			Log.i("tag","downloadCacheClear "  + "file delete");
			file.delete();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Applies the screen flags again each time the window regains focus, for example after a
		// dialog closes.
		if( hasFocus ) {
			setScreenMode();
		}
	}

	/**
	 * Runs only while external storage is mounted; otherwise the folder fields keep their earlier
	 * values. Each folder gets an empty placeholder file, IO errors are ignored, and the shared
	 * parent folder is handed to the media scanner.
	 */
	private void prepareFolders() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			exportfolder = new File(sdcard.getAbsolutePath() + "/getampedx/export");
			if (!exportfolder.exists()) {
				exportfolder.mkdirs();
			}
			File file = new File(exportfolder.getAbsolutePath() + "/DontDeleteMe");
			try {
				// 空ファイル作成
				if(!file.exists()) file.createNewFile();
			} catch (IOException e) {}

			importfolder = new File(sdcard.getAbsolutePath() + "/getampedx/import");
			if (!importfolder.exists()) {
				importfolder.mkdirs();
			}
			File ifile = new File(importfolder.getAbsolutePath() + "/DontDeleteMe");
			try {
				// 空ファイル作成
				if(!ifile.exists()) ifile.createNewFile();
			} catch (IOException e) {}

			MediaScannerConnection.scanFile(context, new String[] { exportfolder.getParent() }, null, null);
			downloadfolderPath =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();
		}
	}

	/**
	 * Vibrates for 15 ms.
	 */
	public void shortVibrate() { vibrator.vibrate(15); }

	/**
	 * The vm and tag travel in the intent. The ACTION_GETTEXTINPUT branch of onActivityResult
	 * reads them back from the result.
	 */
	public void showKeyInput(int vm, String msg, String tag) {
		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("vm", vm);		//vm
		intent.putExtra("mes", msg );	//情報
		intent.putExtra("tag", tag);
		startActivityForResult(intent, ACTION_GETTEXTINPUT);
	}

	/* inner class */

	public static class CustomProgressDialog extends DialogFragment {
		public static CustomProgressDialog newInstance() {
			return new CustomProgressDialog();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);

			progressState = 0;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Not cancelable, so only stopIndicator's dismiss closes it.
			waitDialog = new ProgressDialog( KGLActivity.getInstance() );
			waitDialog.setCancelable(false);
			waitDialog.setMessage("Pleas Waiting...");
			waitDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			return waitDialog;
		}
	}

	/**
	 * The call parameters are kept in the fragment arguments. Both onCreateDialog and onDismiss
	 * read them from there.
	 */
	public static class CustomDialog extends DialogFragment {
		private static final String BUNDLE_KEY_VM = "vm";
		private static final String BUNDLE_KEY_MES = "mes";
		private static final String BUNDLE_KEY_TAG = "tag";
		private static final String BUNDLE_KEY_BTN1 = "btn1";
		private static final String BUNDLE_KEY_BTN2 = "btn2";
		/**
		 * The index passed to the script: -1 when no button decided (including a rejected name), 1
		 * for the positive button and 0 for the negative one.
		 */
		private int select_idx = -1;
		private EditText edit = null;
		private EditText edit2 = null;
		private EditText edit3 = null;
		private int passcheck = 0;			//0=チェックなし、1=ID/PWチェック、2=PW新規作成チェック、3=PW変更チェック、4=名前チェック
		/**
		 * Stays empty until a list item is tapped, so "FP_x@" means nothing was chosen.
		 */
		private String fileChosenForPicker;
		private String[] argsForPicker;
		private String[] fileListForPicker;
		private boolean exitcheck = false;

		public static CustomDialog newInstance(int vm, String msg, String tag, String btn1, String btn2) {
			CustomDialog dialog = new CustomDialog();

			Bundle args = new Bundle();
			args.putInt(BUNDLE_KEY_VM, vm);
			args.putString(BUNDLE_KEY_MES, msg);
			args.putString(BUNDLE_KEY_TAG, tag);
			args.putString(BUNDLE_KEY_BTN1, btn1);
			args.putString(BUNDLE_KEY_BTN2, btn2);
			dialog.setArguments(args);

			return dialog;
		}

		/**
		 * Waits 500 ms, then builds the answer. Anything from the first '@' of the tag onward (the
		 * default text) is cut off, and the inputs are appended by prefix. For example,
		 * "TD2_PWLOGIN@USER1" with inputs "USER1" and "pass12" becomes "TD2_PWLOGIN@USER1@pass12".
		 * TD_MAINTENANCE and unprefixed tags such as "exit" get no inputs. A vm of 0 suppresses
		 * the callback.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {	// 500ms待つ
				Thread.sleep(500);
			}catch(Exception e){}
			KGLActivity.getInstance().decDialogCount();
			String backTag = getArguments().getString(BUNDLE_KEY_TAG);
			int targetVM = getArguments().getInt(BUNDLE_KEY_VM);
			if(backTag.indexOf("@")!=-1){
				backTag = backTag.substring(0,backTag.indexOf("@"));
			}
			if( backTag.startsWith("TD_MAINTENANCE")==false){		// 結果入れない
				if( backTag.startsWith("TD_")) {
					backTag = backTag + "@"+edit.getText().toString();
				}
				else if( backTag.startsWith("TD2_")) {
					backTag = backTag + "@"+edit.getText().toString()+"@"+edit2.getText().toString();
				}
				else if( backTag.startsWith("TD3_")) {
					backTag = backTag + "@"+edit.getText().toString()+
						"@"+edit2.getText().toString()+"@"+edit3.getText().toString();
				}
				else if( backTag.startsWith("PD_")) {
					backTag = backTag + "@"+edit.getText().toString();
				}
				else if( backTag.startsWith("FP_")) {
					backTag = backTag + "@"+fileChosenForPicker;
				}
			}
			if (targetVM!=0) {
				KGLActivity.getInstance().processInvoke(getArguments().getInt(BUNDLE_KEY_VM), backTag, select_idx);
			}
			super.onDismiss(dialog);
		}

		/**
		 * The branch order matters. TD_CHATINPUT and TD_MAINTENANCE are tested before the general
		 * TD_ branch and TD_NAMESET inside it. Default text is everything after the first '@'.
		 * Without an '@', indexOf gives -1, so the whole tag becomes the default text.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Back and outside touches cannot close the dialog; only the buttons do.
			setCancelable(false);

			boolean posButton = true;
			AlertDialog.Builder ad;
			String tag = getArguments().getString(BUNDLE_KEY_TAG);
			String mes = getArguments().getString(BUNDLE_KEY_MES);
			String btn1 = getArguments().getString(BUNDLE_KEY_BTN1);
			String btn2 = getArguments().getString(BUNDLE_KEY_BTN2);
			if( tag.startsWith("TD_CHATINPUT")) {
				edit = new EditText(KGLActivity.getInstance());
				edit.setGravity(Gravity.CENTER);
				String defText = tag.substring(tag.indexOf("@")+1);
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				edit.setText(defText);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setView(edit);
			}
			else if(tag.startsWith("PD_")){	// 修正メニューからの数値入力対応
				edit = new EditText(KGLActivity.getInstance());
				edit.setGravity(Gravity.CENTER);
				String defText = tag.substring(tag.indexOf("@")+1);
				edit.setInputType(InputType.TYPE_CLASS_PHONE);
				edit.setText(defText);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(edit);
			}
			else if (tag.startsWith("TD_MAINTENANCE")) {
				passcheck = 0;
				// This suppresses the second button only; the positive button is still added
				// below.
				posButton = false;
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage("\n"+mes+"\n");
			}
			else if( tag.startsWith("TD_")) {
				edit = new EditText(KGLActivity.getInstance());
				edit.setGravity(Gravity.CENTER);
				if (tag.startsWith("TD_NAMESET")) {
					String defText = tag.substring(tag.indexOf("@")+1);
					passcheck = 4;		// 個数制限チェック有り
					edit.setInputType(InputType.TYPE_CLASS_TEXT);
					edit.setText(defText);
				}
				else {
					// Caps-on, suggestion-free, visible-password input is used for every TD_ field
					// except name entry.
					edit.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
						InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
						InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );
					if (tag.startsWith("TD_IDINPUT")) {
						String defText = tag.substring(tag.indexOf("@")+1);
						edit.setText(defText);
					}
				}
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(edit);
			}
			else if( tag.startsWith("TD2_PWLOGIN")) {
				passcheck = 1;		// ログイン時
				String defText = tag.substring(tag.indexOf("@")+1);
				edit = new EditText(KGLActivity.getInstance());
				edit.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );
				edit.setGravity(Gravity.CENTER);
				edit.setText(defText);
				edit2 = new EditText(KGLActivity.getInstance());
				edit2.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit2.setGravity(Gravity.CENTER);

				TextView label1 = new TextView(KGLActivity.getInstance());
				TextView label2 = new TextView(KGLActivity.getInstance());
				label1.setText("ID");
				label1.setTextSize(16.0f);
				label1.setGravity(Gravity.CENTER);
				label2.setText(nativeInfoMessage.password);
				label2.setTextSize(16.0f);
				label2.setGravity(Gravity.CENTER);
				LinearLayout ll = new LinearLayout(KGLActivity.getInstance());
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(label1);
				ll.addView(edit);
				ll.addView(label2);
				ll.addView(edit2);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(ll);
			}
			else if( tag.startsWith("TD2_PCID")) {
				edit = new EditText(KGLActivity.getInstance());
				edit.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit.setGravity(Gravity.CENTER);
				edit2 = new EditText(KGLActivity.getInstance());
				edit2.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit2.setGravity(Gravity.CENTER);

				TextView label1 = new TextView(KGLActivity.getInstance());
				TextView label2 = new TextView(KGLActivity.getInstance());
				label1.setText("ID");
				label1.setTextSize(16.0f);
				label1.setGravity(Gravity.CENTER);
				label2.setText(nativeInfoMessage.password);
				label2.setTextSize(16.0f);
				label2.setGravity(Gravity.CENTER);
				LinearLayout ll = new LinearLayout(KGLActivity.getInstance());
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(label1);
				ll.addView(edit);
				ll.addView(label2);
				ll.addView(edit2);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(ll);
			}
			else if( tag.startsWith("TD2_PWSET")) {
				passcheck = 2;		// 新規作成時
				edit = new EditText(KGLActivity.getInstance());
				edit.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit.setGravity(Gravity.CENTER);
				edit2 = new EditText(KGLActivity.getInstance());
				edit2.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit2.setGravity(Gravity.CENTER);

				TextView label1 = new TextView(KGLActivity.getInstance());
				TextView label2 = new TextView(KGLActivity.getInstance());
				label1.setText(nativeInfoMessage.password);
				label1.setTextSize(16.0f);
				label1.setGravity(Gravity.CENTER);
				label2.setText(nativeInfoMessage.passwordretry);
				label2.setTextSize(16.0f);
				label2.setGravity(Gravity.CENTER);
				LinearLayout ll = new LinearLayout(KGLActivity.getInstance());
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(label1);
				ll.addView(edit);
				ll.addView(label2);
				ll.addView(edit2);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(ll);
			}
			else if( tag.startsWith("TD3_PWUPDATE")) {
				passcheck = 3;		// 変更時
				edit = new EditText(KGLActivity.getInstance());
				edit.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit.setGravity(Gravity.CENTER);
				edit2 = new EditText(KGLActivity.getInstance());
				edit2.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit2.setGravity(Gravity.CENTER);
				edit3 = new EditText(KGLActivity.getInstance());
				edit3.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				edit3.setGravity(Gravity.CENTER);

				TextView label1 = new TextView(KGLActivity.getInstance());
				TextView label2 = new TextView(KGLActivity.getInstance());
				TextView label3 = new TextView(KGLActivity.getInstance());
				label1.setText(nativeInfoMessage.passwordnow);
				label1.setTextSize(16.0f);
				label1.setGravity(Gravity.CENTER);
				label2.setText(nativeInfoMessage.passwordnew);
				label2.setTextSize(16.0f);
				label2.setGravity(Gravity.CENTER);
				label3.setText(nativeInfoMessage.passwordnewretry);
				label3.setTextSize(16.0f);
				label3.setGravity(Gravity.CENTER);
				LinearLayout ll = new LinearLayout(KGLActivity.getInstance());
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(label1);
				ll.addView(edit);
				ll.addView(label2);
				ll.addView(edit2);
				ll.addView(label3);
				ll.addView(edit3);
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes).
					setView(ll);
			}
			else if(tag.startsWith("FP_")) {
				fileChosenForPicker = "";
				// The message is split on "##" into a title, a folder and an optional extension.
				// At least two parts are needed, or argsForPicker[1] throws.
				argsForPicker = mes.split("##");
				File fileDirRoot = new File(argsForPicker[1]);

				ad = new AlertDialog.Builder(KGLActivity.getInstance());
				ad.setTitle(argsForPicker[0]);
				System.out.println("!!!"+mes);

				if(argsForPicker.length > 2 ){
					// 拡張子が一致するファイルのみ表示
					FilenameFilter filter = new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							// lastIndexOf takes only the last suffix, so "a.b.png" has the
							// extension "png". The match is case-sensitive, the extension is given
							// without its dot, and names without a dot are left out.
							int ind = name.lastIndexOf('.');
							boolean isMatch;
							if (ind == -1) {
								isMatch = false;
							} else {
								isMatch = name.substring(ind+1).equals(argsForPicker[2]);
							}
							return isMatch;
						}
					};

					fileListForPicker = fileDirRoot.list(filter);
				}else{
					fileListForPicker = fileDirRoot.list(null);
				}

				// Tapping a plain list item closes an AlertDialog, so the choice is sent through
				// onDismiss with select_idx still -1.
				ad.setItems(fileListForPicker, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						fileChosenForPicker = fileListForPicker[id];
					}
				});
			}
			else if(tag.startsWith("exit")){
				// Makes the positive button call finish() on the activity.
				exitcheck = true;
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes);
			}
			else {
				passcheck = 0;		// チェックなし
				ad = new AlertDialog.Builder(KGLActivity.getInstance()).
					setMessage(mes);
			}
			// Checks 1–3 show a separate alert on failure and leave this dialog open. The name
			// check (4) instead writes the message key into the field and dismisses with -1, so
			// the script gets "TD_NAMESET@!!dialogmsg:name.limit". Only when no check failed does
			// it set 1 and dismiss.
			final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String errmsg = "";
					if (passcheck>0) {		// パスワードチェック要の場合
						if(passcheck==1){		//ログイン時
							errmsg=checkPasswordChar(edit2,errmsg);
						}
						else if(passcheck==2){	//新規作成時
							// The mismatch message is set first. A failing character check then
							// replaces it, so a short, mismatched pair reports only the length
							// error.
							if (!edit.getText().toString().equals(edit2.getText().toString())) {
								errmsg = nativeInfoMessage.passwordnotmatch;
							}
							errmsg = checkPasswordChar(edit,errmsg);
							errmsg = checkPasswordChar(edit2,errmsg);
						}
						else if(passcheck==3){	//パスワード変更
							if (!edit2.getText().toString().equals(edit3.getText().toString())) {
								errmsg = nativeInfoMessage.passwordnotmatch;
							}
							errmsg = checkPasswordChar(edit,errmsg);
							errmsg = checkPasswordChar(edit2,errmsg);
							errmsg = checkPasswordChar(edit3,errmsg);
						}
						else if(passcheck==4){
							errmsg = checkNameChar(edit,errmsg);
						}
						if (0<errmsg.length()) {
							if (passcheck!=4) {
								AlertDialog.Builder al_pw = new AlertDialog.Builder(KGLActivity.getInstance());
								al_pw.setMessage(errmsg);
								al_pw.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								al_pw.show();
							}
							else {
								edit.setText(errmsg);
								select_idx = -1;
								dialog.dismiss();
							}
						}
					}
					if (errmsg.length()==0) {
						if(exitcheck == true) {
							System.out.println("on destroy from onCreateDialog");
							// Runs before the dismiss. finish() may only ask the platform to
							// terminate and leave the activity running.
							KGLActivity.getInstance().finish();
						}
						select_idx = 1;
						dialog.dismiss();
					}
				}
			};
			// This listener alone would close the dialog after every click. The show listener
			// below replaces the click handling.
			ad.setPositiveButton(btn1, positive);
			if (btn2 !=  null && posButton) {
				ad.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets hasTerminated, so the next finish() asks the platform to
						// terminate again instead of closing the activity.
						select_idx = 0;
						dialog.dismiss();
						if (PlatformManager.getInstance().hasTerminated){
							PlatformManager.getInstance().hasTerminated = false;
						}
					}
				});
			}
			// The button's own listener runs the checks, so that AlertDialog does not close the
			// dialog after a failed one.
			final AlertDialog created = ad.create();
			// An AlertDialog's buttons exist only once it is shown, so the replacement click
			// listener is installed in the show listener.
			created.setOnShowListener(shown -> created.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(button -> positive.onClick(created, DialogInterface.BUTTON_POSITIVE)));
			return created;
		}
	}

	/**
	 * An inner class that holds one vm and tag pair for a pending request.
	 */
	public class SQInfo {
		public int vm;
		public String tag;

		public SQInfo(int vm, String tag) {
			this.vm = vm;
			this.tag = tag;
		}
	}

	/**
	 * Starts with English defaults. setNativeInfo replaces a text by its field name and ignores
	 * unknown names.
	 */
	public class NativeInfoMessage {
		public String ok = "OK";
		public String cancel = "Cancel";
		public String exitmsg = "Exit?";
		public String password = "Password";
		public String passwordretry = "Retype password";
		public String passwordshorty = "Password must be at least 6 characters long.";
		public String passwordchar = "You can only use half-width alphanumeric characters for your password.";
		public String passwordnow = "Current password";
		public String passwordnew = "New password";
		public String passwordnewretry = "Retype new password";
		public String passwordnotmatch = "Passwords do not match.";

		public void setNativeInfo(String name, String str) {
			switch(name){
				case "ok":
					ok = str;
					break;
				case "cancel":
					cancel = str;
					break;
				case "exitmsg":
					exitmsg = str;
					break;
				case "password":
					password = str;
					break;
				case "passwordretry":
					passwordretry = str;
					break;
				case "passwordshorty":
					passwordshorty = str;
					break;
				case "passwordchar":
					passwordchar = str;
					break;
				case "passwordnow":
					passwordnow = str;
					break;
				case "passwordnew":
					passwordnew = str;
					break;
				case "passwordnewretry":
					passwordnewretry = str;
					break;
				case "passwordnotmatch":
					passwordnotmatch = str;
					break;
			}
		}
	}
}
