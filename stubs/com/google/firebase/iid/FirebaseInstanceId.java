package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id; its servers are not here. The token is made on this
 * device and kept for the instance.
 */
public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;

	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken() {
		return token;
	}
}
