/*
 * Checks the input paths that run through other activities: text entry in TextInputActivity,
 * document picking and creating through the system document intents, and keys that scan or delete
 * media. Each test starts the flow with an SQVM call, plays the other side by handing a result
 * back to the activity through its shadow, then reads the alert that reaches the engine.
 * MediaStoreRecorder records delete calls, so a test can check the URI, selection and argument
 * used.
 */
package com.solnovik.getamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import com.solnovik.getampedx.R;

import java.util.ArrayList;
import java.util.List;

import kgl.engine.KGLEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class InputTest extends AppTestBase {

	/** The device's media store, as far as deleteFileOutput uses it. */
	public static class MediaStoreRecorder extends ContentProvider {
		/**
		 * Each entry is the URI, the where clause and the first argument, joined by spaces.
		 */
		final List<String> deleted = new ArrayList<String>();

		@Override public int delete(Uri uri, String where, String[] args) {
			deleted.add(uri + " " + where + " " + args[0]);
			// Reports one row deleted.
			return 1;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Authority of Android's external storage documents provider. Ids such as "primary:DCIM/a.png"
	 * name paths under external storage.
	 */
	static final String STORAGE = "com.android.externalstorage.documents";

	/** Enters text in the input screen that showKeyInput opened and hands its result back. */
	void enter(String text) {
		// Takes the recorded start off the queue, so each call handles the next opened screen.
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextInputActivity.class.getName(), opened.intent.getComponent().getClassName());
		// Built from the intent the game sent, so the input screen gets the same extras.
		TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, opened.intent).setup().get();
		((EditText) input.findViewById(R.id.editText)).setText(text);
		input.findViewById(R.id.btn_ok).performClick();
		assertTrue(input.isFinishing());
		// Hands the input screen's result code and data to the activity, as the system would when
		// it returns.
		shadowOf(activity).receiveResult(opened.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	@Test
	public void keyInputAnswersTheEntry() throws Exception {
		SQVM.showKeyInput(VM, "name?", "KI_TEXT");
		enter("Alice");
		// The entry follows the tag, with value 0.
		assertEquals("alert 7 KI_TEXT@Alice 0", await("KI_TEXT").toString());
	}

	@Test
	public void emptyKeyInputAnswersNothing() throws Exception {
		SQVM.showKeyInput(VM, "", "KI_TEXT");
		enter("");
		drain();
		// An empty entry answers nothing; the drain ensures nothing is still queued.
		assertTrue(KGLEngine.events.isEmpty());
	}

	/** The document picker that the dialog opened answers with data. */
	void pick(String key, Intent data) {
		SQVM.showDialog(VM, "file", key);
		// peek leaves the start recorded, so the test can still read the intent afterwards.
		Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, data);
	}

	@Test
	public void fileInputAnswersThePickedPath() throws Exception {
		pick("FI_IMAGE", new Intent().setData(DocumentsContract.buildDocumentUri(STORAGE, "primary:DCIM/a.png")));
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// The id "primary:DCIM/a.png" becomes the external storage directory plus "/DCIM/a.png".
		assertEquals("alert 7 FI_IMAGE@" + Environment.getExternalStorageDirectory() + "/DCIM/a.png 0",
				await("FI_IMAGE").toString());
	}

	@Test
	public void failedFileInputAnswersMinusOne() throws Exception {
		pick("FI_SKIN", null);
		assertEquals("application/octet-stream", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
		// A result without data answers "FI_SKIN@" and -1. The picker for this key asks for
		// application/octet-stream.
		assertEquals("alert 7 FI_SKIN@ -1", await("FI_SKIN").toString());
	}

	@Test
	public void fileOutputAnswersTheImageFolderOrTheCreatedDocument() throws Exception {
		SQVM.showDialog(VM, "", "FO_IMAGE");
		// FO_IMAGE answers at once with the image folder; no picker opens.
		KGLEngine.Event image = await("FO_IMAGE@");
		assertTrue(image.text.endsWith("/Pictures/getampedx"));
		assertEquals(0, image.value);
		pick("FO_SKIN", new Intent().setData(DocumentsContract.buildDocumentUri(STORAGE, "primary:getampedx/export/s.dat")));
		Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		assertEquals("file", create.getStringExtra(Intent.EXTRA_TITLE));
		// The create-document screen is titled with the dialog's message. The answer joins the
		// document's file name "s.dat" to KGLActivity.exportfolder.
		assertEquals("alert 7 FO_SKIN@" + KGLActivity.exportfolder + "/s.dat 0", await("FO_SKIN").toString());
	}

	@Test
	public void refreshScansAndDeleteRemovesByIndex() {
		SQVM.showDialog(VM, "/x/y.png", "FR_");
		// A path in the message is scanned; an empty message scans share.png.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/x/y.png"));
		SQVM.showDialog(VM, "", "FR_");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith("/getampedx/share.png")));

		// Registered under the "media" authority, so the app's deletes reach this recorder.
		MediaStoreRecorder media = Robolectric.setupContentProvider(MediaStoreRecorder.class, "media");
		SQVM.showDialog(VM, "", "DL_");
		// An empty message deletes nothing, while "8" deletes one file, matched by its _data path.
		assertTrue(media.deleted.isEmpty());
		SQVM.showDialog(VM, "8", "DL_");
		assertEquals(1, media.deleted.size());
		assertTrue(media.deleted.get(0).startsWith(MediaStore.Files.getContentUri("external") + " _data=? "));
		assertTrue(media.deleted.get(0).endsWith("/getampedx/mybody.png"));
	}
}
