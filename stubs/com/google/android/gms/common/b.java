package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services availability check (its obfuscated name kept). Play services
 * report available (0) unless a test sets another status.
 */
public class b {
	private static final b instance = new b();

	public static int status = 0;

	public static b a() {
		return instance;
	}

	/** The availability status: 0 when available. */
	public int a(Context context) {
		return status;
	}

	/** Whether the user can resolve the status: missing (1), out of date (2), disabled (3), invalid (9). */
	public boolean a(int status) {
		return status == 1 || status == 2 || status == 3 || status == 9;
	}

	/** The dialog that tells the user of the status. */
	public Dialog a(Activity activity, int status, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + status + ").")
				.create();
	}
}
