package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the attribution SDK (its obfuscated name kept); its servers are not here. It keeps
 * the events given to it, in order, where anyone can read them, and logs them.
 */
public class f {
	private static final f instance = new f();

	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public final List<Map<String, Object>> eventValues =
			Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static f c() {
		return instance;
	}

	/** Starts tracking for the application. */
	public void a(Application application, String devKey) {
		Log.i("AppsFlyer", "start " + application.getPackageName());
	}

	/** Sends an in-app event. */
	public void a(Context context, String event, Map<String, Object> values) {
		events.add(event);
		eventValues.add(values);
		Log.i("AppsFlyer", "event " + event + " " + values);
	}
}
