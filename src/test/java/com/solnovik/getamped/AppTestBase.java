/*
 * Base for the app's Robolectric tests. Before each test it clears the recorded event lists and
 * static singletons that the tests read, so each test starts as a fresh process would, then
 * launches KGLActivity with the manifest's launcher intent. Subclasses override beforeStart to
 * prepare the host before that launch. Helpers run the main looper, wait for alert events to reach
 * the engine, flush the engine thread's queue, find views and press dialog buttons.
 */
package com.solnovik.getamped;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.f;
import com.google.android.gms.common.b;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kgl.engine.KGLEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does, in a fresh process, and reads what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The VM handle passed to every SQVM call; expected event strings such as "alert 7 ..." carry
	 * this number.
	 */
	static final int VM = 7;
	ActivityController<KGLActivity> controller;
	KGLActivity activity;

	@Before
	public void startApp() {
		// Statics keep their values across tests in one JVM. Without these resets, events and
		// singletons from an earlier test would leak into the next.
		KGLEngine.reset();
		f.c().events.clear();
		f.c().eventValues.clear();
		FirebaseAnalytics.getInstance(null).events.clear();
		FirebaseAnalytics.getInstance(null).eventParams.clear();
		ReflectionHelpers.setStaticField(PlatformManager.class, "instance", null);
		ReflectionHelpers.setStaticField(KGLActivity.class, "progressState", 0);
		ReflectionHelpers.setStaticField(KGLWebViewAndroid.class, "sLayout", null);
		SQVM.sqvm = 0;
		// Runs before launch, so whatever a subclass prepares is already in place when the
		// activity is created.
		beforeStart();
		launch();
	}

	/** The launcher's start of the app's activity. */
	void launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup drives create, start, postCreate, resume and visible in one call.
		controller = Robolectric.buildActivity(KGLActivity.class, launch).setup();
		activity = controller.get();
	}

	/** The host's part before the launch. */
	void beforeStart() {
	}

	@After
	public void stopApp() {
		b.status = 0;
		// The lifecycle is wound down only when the activity created its engine view.
		if (activity.kglView != null) controller.pause().stop().destroy();
	}

	/** The app started again, in a fresh process. */
	void relaunch() {
		if (activity.kglView != null) controller.pause().stop().destroy();
		// startApp resets the statics again, so only what the app kept outside them carries over
		// to the new launch.
		startApp();
	}

	static void idle() {
		// Runs every task already posted to the main looper, so dialogs and view changes posted
		// from other threads take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert event whose "tag@values" starts with prefix, once it reaches the engine. */
	static KGLEngine.Event await(String prefix) throws InterruptedException {
		// Up to 400 rounds with 10 ms sleeps, about four seconds, before the test fails.
		for (int i = 0; i < 400; i++) {
			idle();
			// Events are added from the engine's thread, so the list is scanned under its own
			// lock.
			synchronized (KGLEngine.events) {
				for (KGLEngine.Event e : KGLEngine.events) {
					// Only "alert" events count, and e.text is the "tag@values" string, so the
					// prefix "DT_TOKEN" also matches "DT_TOKEN@error".
					if (e.kind.equals("alert") && e.text.startsWith(prefix)) return e;
				}
			}
			Thread.sleep(10);
		}
		fail("no event " + prefix + " in " + KGLEngine.events);
		// Never reached, because fail throws.
		return null;
	}

	/** Waits for what is queued on the engine's thread. */
	void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The engine thread runs its queue in order, so when this latch fires every event queued
		// before it has run. After five seconds the wait returns without failing.
		activity.kglView.kglthread.queueEvent(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	/** The views of a type under root, in order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Walks depth-first, parent before children, so results follow layout order.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static String pushed() {
		// Index -1 is the top of the VM's stack, where the SQVM getters the tests call leave their
		// result.
		return SQVM.sq_getstring_n(VM, -1);
	}

	static AlertDialog dialog() {
		idle();
		// Runs the looper first, so a dialog posted to the main thread is shown before the latest
		// one is read.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}
}
