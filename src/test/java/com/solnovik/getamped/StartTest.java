/*
 * Checks what starting the app's activity sets up: folders, the download path, one bound service,
 * an af_login event, and a KGLView as the content's first child running bin/main.kxr. Further
 * tests cover app and key events reaching KGLEngine, the exit dialog that finish() raises, a
 * second launch in one process, a rotation, the Play services status, and TextInputActivity's
 * fields.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.f;
import com.google.android.gms.common.b;
import com.solnovik.getampedx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void startPreparesFoldersAndPlatformAndRunsMainKxrInKGLView() throws Exception {
		assertTrue(new File(KGLActivity.exportfolder, "DontDeleteMe").exists());
		assertTrue(new File(KGLActivity.importfolder, "DontDeleteMe").exists());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
				KGLActivity.downloadfolderPath);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(Arrays.asList("af_login"), f.c().events);
		assertNotEquals("registrationIDtest", PlatformManager.getInstance().getRegistrationID(VM));

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof KGLView);
		drain();
		// The script and running flag come from startKGL_n's arguments and are read after drain().
		assertEquals("bin/main.kxr", KGLEngine.script);
		assertTrue(KGLEngine.running);
		assertTrue(KGLEngine.events.isEmpty());
	}

	@Test
	public void appEventsOnceAScriptHasSetTheVm() throws Exception {
		// No app event is recorded until SQVM.getUUID(VM) has been called; after it, the pause,
		// the resume and the title dialog record 3, 2 and -3 in that order.
		controller.pause().resume();
		assertTrue(KGLEngine.events.isEmpty());
		SQVM.getUUID(VM);
		controller.pause().resume();
		activity.viewTitleDialog();
		List<String> events = new ArrayList<String>();
		// Each event is written as kind, vm, colon, value, so app event 3 on VM 7 reads "app7:3".
		for (KGLEngine.Event e : KGLEngine.events) events.add(e.kind + e.vm + ":" + e.value);
		assertEquals(Arrays.asList("app7:3", "app7:2", "app7:-3"), events);

		// Destroying stops the engine and drops the activity's kglView.
		controller.pause().stop().destroy();
		assertFalse(KGLEngine.running);
		assertFalse(activity.kglView != null);
	}

	@Test
	public void keysReachTheEngineOnItsThreadButVolumeKeys() throws Exception {
		// A and volume-up each go down and up, yet only two events arrive: key code 29 with type
		// 201 for down and 203 for up, on the view's kglthread.
		for (int code : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_VOLUME_UP}) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		drain();
		assertEquals(2, KGLEngine.events.size());
		// toString gives kind, vm (always 0 for keys), key code and type.
		assertEquals("key 0 29 201", KGLEngine.events.get(0).toString());
		assertEquals("key 0 29 203", KGLEngine.events.get(1).toString());
		assertEquals(activity.kglView.kglthread, KGLEngine.events.get(1).thread);
	}

	@Test
	public void exitAsksAndOnlyOkClosesTheActivity() {
		SQVM.exitPlatformAndKGL(VM);
		AlertDialog ask = dialog();
		assertEquals("Exit?", shadowOf(ask).getMessage().toString());
		// Declining keeps the activity; after that, finish() itself raises the dialog again and
		// only OK finishes.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.finish();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSecondStartInTheSameProcessHasItsOwnPlatform() {
		SQVM.exitPlatformAndKGL(VM);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		controller.pause().stop().destroy();
		// The relaunched activity shows native messages set after it starts, such as "Senha" for
		// "password" in the login dialog, and its finish() asks to exit again.
		launch();
		SQVM.setNativeInfoMessage(VM, "password", "Senha");
		SQVM.showDialog(VM, "login", "TD2_PWLOGIN@ID");
		AlertDialog login = dialog();
		assertTrue(views(login.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(label -> label.getText().toString().equals("Senha")));
		click(login, AlertDialog.BUTTON_NEGATIVE);
		activity.finish();
		assertFalse(activity.isFinishing());
		assertEquals("Exit?", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void turningTheDeviceKeepsTheActivityAndItsEngine() {
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		// PORTRAIT (1) plus LANDSCAPE (2) minus the current orientation swaps them: 1 gives 2, 2
		// gives 1; width and height swap too.
		turned.orientation = Configuration.ORIENTATION_PORTRAIT + Configuration.ORIENTATION_LANDSCAPE - turned.orientation;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		assertSame(activity, controller.get());
		assertTrue(KGLEngine.running);
	}

	@Test
	public void playServicesMissingShowsTheirDialogElseAsksToExit() {
		// Status 2 is one that b.a(int) counts as resolvable (1, 2, 3 or 9), so its dialog shows;
		// 19 is not, and the app asks to exit instead.
		b.status = 2;
		relaunch();
		assertEquals("Google Play services are not available (2).", shadowOf(dialog()).getMessage().toString());

		b.status = 19;
		relaunch();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textInputShowsItsEntryAndOkButton() {
		TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class,
				new Intent().putExtra("tag", "KI_PHONE").putExtra("mes", "090")).setup().get();
		EditText edit = input.findViewById(R.id.editText);
		assertEquals("090", edit.getText().toString());
		// Input type 3 is InputType.TYPE_CLASS_PHONE, expected for the KI_PHONE tag.
		assertEquals(3, edit.getInputType());
		assertEquals("OK", ((Button) input.findViewById(R.id.btn_ok)).getText().toString());
	}
}
