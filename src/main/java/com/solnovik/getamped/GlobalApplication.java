/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.solnovik.getamped;

import android.app.Application;

public class GlobalApplication extends Application {

	@Override
    public void onCreate() {
        super.onCreate();
    }
}
