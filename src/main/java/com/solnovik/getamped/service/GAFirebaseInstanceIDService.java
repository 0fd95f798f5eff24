package com.solnovik.getamped.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solnovik.getamped.PlatformManager;

/**
 * Hands the instance-id token to the platform manager, which answers startGetDeviceToken with it.
 */
public class GAFirebaseInstanceIDService {

	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		Log.i("tag", "onTokenRefresh token:" + token);
		PlatformManager.getInstance().setRegistrationID(token);
	}
}
