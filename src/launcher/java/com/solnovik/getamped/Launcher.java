/*
 * Runs the launch test as a plain program: main hands the class to JUnit, prints each failure's
 * trace and exits with status 0 on success or 1 otherwise. The test marks external storage as
 * mounted, asks the package manager for the launcher intent and loads its component class by name.
 * It then drives that activity through create, start, resume and visible, waits for the engine and
 * prints the activity, its first content view and the engine state.
 */
package com.solnovik.getamped;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part as Android does on a device (external storage mounted), under
 * Robolectric with the stand-ins from stubs/: launches the manifest's launcher activity through
 * create, start and resume, then prints what is running.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// JUnitCore honours the RunWith annotation, so the test still runs under Robolectric when
		// started from main.
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The cast can't be checked at run time, which is why the method suppresses the unchecked
		// warning.
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, intent).create().start().resume().visible().get();
		// Polls at most 100 times with 20 ms sleeps, about two seconds in all. If the engine never
		// reports running, the test goes on anyway and the last line prints "not running".
		for (int i = 0; i < 100 && !KGLEngine.running; i++) Thread.sleep(20);

		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("activity: " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finishing)" : " (resumed)"));
		System.out.println("content view: " + content.getChildAt(0).getClass().getName());
		System.out.println("engine: " + (KGLEngine.running ? "running " : "not running ") + KGLEngine.script);
	}
}
