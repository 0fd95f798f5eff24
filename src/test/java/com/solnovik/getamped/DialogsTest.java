/*
 * Checks the dialogs that scripts open with showDialog and its variants, and the answers they send
 * back. The part of the key before "@" is the tag. An answer arrives as an alert whose text is the
 * tag, then "@" and the entered values, with value 1 after OK, 0 after the yes/no dialog's
 * negative button and -1 for a refused name. The helpers show a dialog, fill its EditText fields
 * in layout order, press OK and wait for the answer. A password check that fails shows an alert,
 * leaves the dialog open and sends nothing.
 */
package com.solnovik.getamped;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTestBase {

	/** Shows the dialog for key, fills its fields, presses OK: the answer that reaches the engine. */
	KGLEngine.Event answer(String key, String... texts) throws InterruptedException {
		// Cleared first so that await finds this answer and not an older one with the same tag.
		// For example, "TD_NAMESET@Bob" is awaited as "TD_NAMESET".
		KGLEngine.events.clear();
		SQVM.showDialog(VM, "msg", key);
		press(dialog(), texts);
		return await(key.split("@")[0]);
	}

	/** Fills the dialog's fields and presses OK. */
	static void press(AlertDialog d, String... texts) {
		List<EditText> edits = views(d.getWindow().getDecorView(), EditText.class);
		// texts[i] goes to the i-th field in layout order; passing more texts than there are
		// fields throws.
		for (int i = 0; i < texts.length; i++) edits.get(i).setText(texts[i]);
		click(d, BUTTON_POSITIVE);
	}

	static void exitIsAsked() {
		// Tests call this after their dialogs to show that the app can still ask to exit.
		SQVM.exitPlatformAndKGL(VM);
		assertEquals("Exit?", shadowOf(dialog()).getMessage().toString());
	}

	static String alert() {
		// The message of the alert shown for a refused entry.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void okOnlyAndOkCancelDialogsAnswerOnTheEngineThread() throws Exception {
		SQVM.showDialog(VM, "note", "INFO");
		AlertDialog d = dialog();
		// An OK-only dialog hides its negative button.
		assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).getVisibility());
		click(d, BUTTON_POSITIVE);
		KGLEngine.Event ok = await("INFO");
		assertEquals("alert 7 INFO 1", ok.toString());
		// The event records the thread that delivered it, which here is the engine's thread.
		assertEquals(activity.kglView.kglthread, ok.thread);

		SQVM.showYNDialog(VM, "sure?", "YN@x");
		click(dialog(), BUTTON_NEGATIVE);
		// Tag "YN" from "YN@x"; the negative button answers value 0 with no values after the tag.
		assertEquals("alert 7 YN 0", await("YN").toString());
	}

	@Test
	public void textDialogsAnswerTheirEntryAfterTheTag() throws Exception {
		assertEquals("TD_CODE@ab", answer("TD_CODE", "ab").text);
		// With nothing typed, these answers carry the text given after "@" in the key, which the
		// field starts with.
		assertEquals("TD_IDINPUT@ABC", answer("TD_IDINPUT@ABC").text);
		assertEquals("TD_CHATINPUT@hi", answer("TD_CHATINPUT@hi").text);
		assertEquals("PD_NUM@12", answer("PD_NUM@12").text);

		SQVM.showDialog(VM, "closed", "TD_MAINTENANCE@x");
		AlertDialog d = dialog();
		assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).getVisibility());
		// The maintenance dialog has no fields and only OK.
		assertTrue(views(d.getWindow().getDecorView(), EditText.class).isEmpty());
		click(d, BUTTON_POSITIVE);
		assertEquals("alert 7 TD_MAINTENANCE 1", await("TD_MAINTENANCE").toString());
	}

	@Test
	public void nameSetRefusesLongNamesAndSeparatorsAndStillLetsTheAppExit() throws Exception {
		// Ten characters pass. Eleven are refused with the "name.limit" message key and value -1,
		// and "|" is refused with "name.ignore.char".
		assertEquals("alert 7 TD_NAMESET@ABCDEFGHIJ 1", answer("TD_NAMESET@Bob", "ABCDEFGHIJ").toString());
		assertEquals("alert 7 TD_NAMESET@!!dialogmsg:name.limit -1", answer("TD_NAMESET@Bob", "ABCDEFGHIJK").toString());
		assertEquals("alert 7 TD_NAMESET@!!dialogmsg:name.ignore.char -1", answer("TD_NAMESET", "a|b").toString());
		exitIsAsked();
	}

	@Test
	public void failedPasswordChecksAlertAndKeepTheDialogForARetry() throws Exception {
		SQVM.showDialog(VM, "msg", "TD2_PWSET");
		AlertDialog set = dialog();
		// Each pair breaks one rule: "!" is not alphanumeric, then the entries differ. "abcd"
		// against "abcdefg" also differ, but the length alert shows, so length is checked before
		// the match.
		press(set, "abc!ef", "abc!ef");
		assertEquals("You can only use half-width alphanumeric characters for your password.", alert());
		press(set, "abcdef", "abcdeg");
		assertEquals("Passwords do not match.", alert());
		press(set, "abcd", "abcdefg");
		assertEquals("Password must be at least 6 characters long.", alert());
		assertTrue(set.isShowing());
		// After three refusals the dialog is still open and no answer has been sent.
		assertTrue(KGLEngine.events.isEmpty());
		press(set, "Abc123", "Abc123");
		assertEquals("alert 7 TD2_PWSET@Abc123@Abc123 1", await("TD2_PWSET").toString());

		SQVM.showDialog(VM, "msg", "TD2_PWLOGIN@ID1");
		AlertDialog login = dialog();
		press(login, "ID1", "abc");
		assertEquals("Password must be at least 6 characters long.", alert());
		SQVM.showDialog(VM, "msg", "TD3_PWUPDATE");
		AlertDialog update = dialog();
		press(update, "abcdef", "ghijkl", "ghijkm");
		assertEquals("Passwords do not match.", alert());
		assertTrue(login.isShowing() && update.isShowing());
		// The one event is the earlier TD2_PWSET answer; the refused login and update added
		// nothing.
		assertEquals(1, KGLEngine.events.size());
	}

	@Test
	public void passwordsThatPassAreAnswered() throws Exception {
		assertEquals("alert 7 TD2_PWLOGIN@ID1@abc123 1", answer("TD2_PWLOGIN@ID1", "ID1", "abc123").toString());
		assertEquals("alert 7 TD3_PWUPDATE@abcdef@ghijkl@ghijkl 1",
				answer("TD3_PWUPDATE", "abcdef", "ghijkl", "ghijkl").toString());
		// "pw" is only two characters but is accepted, so this dialog doesn't apply the
		// six-character rule.
		assertEquals("alert 7 TD2_PCID@id@pw 1", answer("TD2_PCID", "id", "pw").toString());
	}

	@Test
	public void filePickerListsTheFolderByExtensionAndAnswersTheChosenName() throws Exception {
		File dir = new File(activity.getFilesDir(), "picks");
		dir.mkdirs();
		new File(dir, "a.kxr").createNewFile();
		new File(dir, "b.txt").createNewFile();
		// The extension becomes the title, and the only button is the positive one, labelled
		// "Cancel". Only a.kxr matches, so the list holds 1 of the 2 files.
		SQVM.showFilePickerDialog(VM, "kxr", dir.getPath(), dir.getPath(), "FP_FILE");
		AlertDialog d = dialog();
		assertEquals("kxr", shadowOf(d).getTitle().toString());
		assertEquals("Cancel", d.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(1, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(0);
		// Clicking an item answers its file name after the tag.
		assertEquals("FP_FILE@a.kxr", await("FP_FILE").text);
		exitIsAsked();
		click(dialog(), BUTTON_NEGATIVE);

		// With "All##" before the folder in the message, both files are listed.
		SQVM.showDialog(VM, "All##" + dir.getPath(), "FP_ALL");
		assertEquals(2, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void nativeInfoMessagesChangeButtonAndPasswordTexts() throws Exception {
		// The keys "ok", "password" and "passwordshorty" replace the OK label, the password label
		// and the too-short alert.
		SQVM.setNativeInfoMessage(VM, "ok", "Yes");
		SQVM.setNativeInfoMessage(VM, "password", "PW");
		SQVM.setNativeInfoMessage(VM, "passwordshorty", "Too short");
		SQVM.showDialog(VM, "login", "TD2_PWLOGIN@ID");
		AlertDialog d = dialog();
		assertEquals("Yes", d.getButton(BUTTON_POSITIVE).getText().toString());
		assertTrue(views(d.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(label -> label.getText().toString().equals("PW")));
		// The second field of the login dialog is the password.
		views(d.getWindow().getDecorView(), EditText.class).get(1).setText("abc");
		click(d, BUTTON_POSITIVE);
		assertEquals("Too short", alert());
	}

	@Test
	public void inviteCodeTakesDigitsAndCapitalsOnly() throws Exception {
		SQVM.showInviteCodeDialog(VM, "Code?", "key", "Send", "IC");
		// The invite dialog is added under the activity's content view, not as an AlertDialog, so
		// its views are looked up there once the looper has run.
		idle();
		View content = activity.findViewById(android.R.id.content);
		EditText edit = views(content, EditText.class).get(0);
		Button send = views(content, Button.class).get(0);
		assertEquals("Send", send.getText().toString());
		edit.setText("ab12");
		send.performClick();
		// The lowercase code is refused with an alert and sends nothing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		edit.setText("AB12");
		send.performClick();
		assertEquals("alert 7 IC@AB12 0", await("IC").toString());
		// Only the valid code was answered.
		assertEquals(1, KGLEngine.events.size());

		KGLEngine.events.clear();
		SQVM.showInviteCodeDialog(VM, "Code?", "key", "Send", "IC");
		idle();
		// The second button under the content view answers the bare tag, also with value 0.
		views(content, Button.class).get(1).performClick();
		assertEquals("alert 7 IC 0", await("IC").toString());
	}

	@Test
	public void indicatorShowsOneProgressDialogUntilStopped() {
		SQVM.startIndicator();
		SQVM.startIndicator();
		idle();
		ProgressDialog progress = null;
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) { progress = (ProgressDialog) d; shown++; }
		}
		// Two starts still show a single progress dialog.
		assertEquals(1, shown);
		assertTrue(progress.isShowing());
		SQVM.stopIndicator();
		idle();
		assertFalse(progress.isShowing());
	}
}
