/*
 * Checks the platform-facing script calls and helpers. These cover KPI and analytics events, store
 * and share intents, version info, the crash log, cache removal, login state, folders, the memory
 * log and asset copying. They also cover the SQVM wrapper passed to script functions and
 * PlatformManager's serial ids and parameter parsing. Most tests call a static SQVM function with
 * VM and read the value it pushes, or the intents and files it leaves behind. relaunch is used
 * where a value has to outlast a restart.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;

import com.appsflyer.f;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

public class PlatformTest extends AppTestBase {

	@Test
	public void kpiSendsAnalyticsAndTutorialCompletionAndLoginOnlyOnce() {
		// The launch in startApp already sent af_login. After a relaunch, initKPI sends nothing,
		// so login goes out only once.
		assertEquals(Arrays.asList("af_login"), f.c().events);
		relaunch();
		SQVM.initKPI(VM);
		assertEquals(Collections.emptyList(), f.c().events);

		SQVM.sendKPI(VM, "login", "x");
		// This KPI pair yields af_tutorial_completion with af_success true; the "login" KPI adds
		// nothing here. Each sendKPI also logs select_content with the KPI name as item id and its
		// value as item name.
		SQVM.sendKPI(VM, "mission_start", "tutorial39");
		assertEquals(Arrays.asList("af_tutorial_completion"), f.c().events);
		assertEquals(true, f.c().eventValues.get(0).get("af_success"));
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
		assertEquals(Arrays.asList("select_content", "select_content"), analytics.events);
		Bundle params = analytics.eventParams.get(1);
		assertEquals("mission_start", params.getString(FirebaseAnalytics.Param.ITEM_ID));
		assertEquals("tutorial39", params.getString(FirebaseAnalytics.Param.ITEM_NAME));
	}

	@Test
	public void storeAndReviewOpenTheAppsStorePage() {
		SQVM.jumpStore(VM);
		SQVM.jumpReview(VM, "r1");
		for (int i = 0; i < 2; i++) {
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// Both calls open the market page of the app's own id; the review id "r1" doesn't
			// change it.
			assertEquals(Uri.parse("market://details?id=com.solnovik.getampedx"), store.getData());
		}
	}

	@Test
	public void shareSendsShareImageOrOpensTheMissingAppsStorePage() {
		SQVM.shareResult(VM, "LINE");
		// LINE isn't installed, so its store page opens instead.
		assertEquals(Uri.parse("market://details?id=jp.naver.line.android"), shadowOf(activity).getNextStartedActivity().getData());

		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Once Twitter is installed, share sends share.png as image/png to that package.
		shadowOf(activity.getPackageManager()).installPackage(twitter);
		SQVM.shareResult(VM, "TWITTER");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.twitter.android", share.getPackage());
		assertEquals("image/png", share.getType());
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/getampedx/share.png"));

		SQVM.shareResult(VM, "MIXI");
		// MIXI starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void infoGivesVersionPlatformAndTime() {
		SQVM.getVersion(VM);
		assertEquals("1.0.0", pushed());
		SQVM.getPlatform(VM);
		assertEquals("android", pushed());
		SQVM.getPlatformVersion(VM);
		assertEquals("35", pushed());
		SQVM.getUnixTimeString(VM);
		assertTrue(pushed().matches("[0-9]+"));
	}

	@Test
	public void crashLogIsSavedReturnedAndCleared() {
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// Set before the relaunch, so the app's crash handler is installed over this one and
		// passes each crash on to it after saving.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> passedOn.add(crash));
		try {
			relaunch();
			SQVM.getExceptionLog(VM);
			// Nothing is saved yet, so null is pushed.
			assertEquals(KGLEngine.OT_NULL, SQVM.sq_gettype_n(VM, -1));
			IllegalStateException crash = new IllegalStateException("boom");
			// Calling the installed handler directly stands for an uncaught crash without killing
			// a thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), passedOn);
			SQVM.getExceptionLog(VM);
			assertTrue(pushed().startsWith("java.lang.IllegalStateException: boom"));
			SQVM.clearExceptionLog(VM);
			SQVM.getExceptionLog(VM);
			assertEquals(KGLEngine.OT_NULL, SQVM.sq_gettype_n(VM, -1));
		} finally {
			// Restores the default, so the recording handler doesn't reach later tests.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void downloadCacheClearDeletesTheFile() throws Exception {
		File cache = new File(activity.getCacheDir(), "v1.dat");
		cache.createNewFile();
		SQVM.downloadCacheClear(VM, cache.getPath());
		assertFalse(cache.exists());
	}

	@Test
	public void loginNeedsANetworkAndLogoutResetsIt() {
		SQVM.platformLogin(VM, "uuid", "config");
		// With a network, the state is 1 with an empty param. Logout sets 0, and with no active
		// network a login gives -1.
		assertEquals(1, SQVM.getAppLoginState(VM));
		assertEquals("", SQVM.getAppLoginParam(VM));
		SQVM.platformLogout(VM);
		assertEquals(0, SQVM.getAppLoginState(VM));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SQVM.platformLogin(VM, "uuid", "config");
		assertEquals(-1, SQVM.getAppLoginState(VM));
	}

	@Test
	public void foldersAreTheOnesTheStartPrepared() {
		SQVM.getExportFolder(VM);
		SQVM.getImportFolder(VM);
		SQVM.getDownloadFolder(VM);
		// Each getter pushes one value, so in call order they sit at indices 1, 2 and 3.
		assertEquals(KGLActivity.exportfolder.getPath(), SQVM.sq_getstring_n(VM, 1));
		assertTrue(SQVM.sq_getstring_n(VM, 2).endsWith("/getampedx/import"));
		assertEquals(KGLActivity.downloadfolderPath, SQVM.sq_getstring_n(VM, 3));
	}

	@Test
	public void memInfoLogsUsedMemory() {
		ShadowLog.clear();
		SQVM.viewMemInfo(VM);
		assertTrue(ShadowLog.getLogsForTag("MemInfo").get(0).msg.startsWith("used size"));
	}

	@Test
	public void assetKxrFilesAreListedAndCopied() throws Exception {
		SQVM.getAssetKxrFiles(VM);
		// Names are pushed each followed by a comma.
		assertEquals("extra.kxr,", pushed());
		SQVM.isHaveCopyAssetFile(VM);
		// 1, because a .kxr besides main.kxr exists.
		assertEquals(1, SQVM.sq_getinteger_n(VM, -1));
		File to = new File(activity.getFilesDir(), "kxr");
		SQVM.copyAssetKxrFile(VM, to.getPath());
		// The copy runs on its own thread; poll up to 500 times at 10 ms.
		for (int i = 0; i < 500 && !activity.kglView.isCopyAssetEnd(); i++) Thread.sleep(10);
		SQVM.isCopyAssetEnd(VM);
		assertEquals(1, SQVM.sq_getinteger_n(VM, -1));
		SQVM.getCopyAssetSize(VM);
		// The size counts bytes over all copied files; with only extra.kxr copied, it equals that
		// file's length. main.kxr is never copied.
		assertEquals(new File(to, "extra.kxr").length(), SQVM.sq_getinteger_n(VM, -1));
		assertTrue(new File(to, "extra.kxr").length() > 0);
		assertFalse(new File(to, "main.kxr").exists());
	}

	@Test
	public void scriptFunctionRunsWithALiveVmOnlyDuringTheCall() {
		SQVM.sq_pushstring_n(VM, "ab");
		SQVM.sq_pushinteger_n(VM, 20);
		final SQVM[] kept = new SQVM[1];
		// The wrapper reads "ab" and 20 from the stack and pushes "ab21". The callback's return of
		// 1 becomes execkglfunc's result.
		int ret = SQVM.execkglfunc(VM, v -> {
			kept[0] = v;
			v.sq_pushstring(v.sq_getstring(1) + (v.sq_getinteger(2) + 1));
			return 1;
		});
		assertEquals(1, ret);
		assertEquals("ab21", pushed());
		try {
			kept[0].sq_gettop();
			fail();
		} catch (IllegalStateException refused) {
			assertEquals(0, kept[0].getvm());
		}
	}

	@Test
	public void errorCodeIsTheEngines() {
		assertEquals(0, SQVM.geterrorcode(VM));
		// Reading index 1 with nothing pushed sets the engine's stack error.
		SQVM.execkglfunc(VM, v -> v.sq_getinteger(1));
		assertEquals(KGLEngine.ERROR_STACK, SQVM.geterrorcode(VM));
	}

	@Test
	public void savePngLocalStorageWritesThePng() throws Exception {
		// A 4x4 bitmap is written as a PNG into the files folder.
		assertTrue(KGLActivity.savePngLocalStorage("face.png", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), activity));
		assertTrue(new File(activity.getFilesDir(), "face.png").length() > 0);
	}

	@Test
	public void serialIdsAndParamData() {
		PlatformManager platform = PlatformManager.getInstance();
		// Moves the clock so the time has 13 digits. With limit 16 the prefix is cut to 16-13=3
		// letters, "ORD". With limit 20, all of "ORDER" fits in 18 characters. With limit 10 the
		// time itself is cut to 10 digits and there is no prefix.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1700000000000L));
		String now = String.valueOf(ShadowSystem.currentTimeMillis());
		assertEquals("ORD" + now, platform.getSerialId("ORDER", 16));
		assertEquals("ORDER" + now, platform.getSerialId("ORDER", 20));
		assertEquals(now.substring(0, 10), platform.getSerialId("ORDER", 10));
		// Entries split at tabs, and each key ends at its first colon, so "b:x:y" gives b = "x:y".
		// null input gives null.
		SimpleArrayMap<?, ?> params = platform.getParamData("a:1\tb:x:y");
		assertEquals("1", params.get("a"));
		assertEquals("x:y", params.get("b"));
		assertNull(platform.getParamData(null));
	}
}
