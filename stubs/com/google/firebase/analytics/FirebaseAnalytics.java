package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics; its servers are not here. It keeps the events logged to it, in
 * order, where anyone can read them, and logs them.
 */
public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public final List<Bundle> eventParams = Collections.synchronizedList(new ArrayList<Bundle>());

	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(name);
		eventParams.add(params);
		Log.i("FirebaseAnalytics", "event " + name + " " + params);
	}
}
