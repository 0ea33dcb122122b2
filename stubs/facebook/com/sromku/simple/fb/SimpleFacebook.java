/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no
 * package registry serves. Only the members that LoginActivity calls; nobody
 * is ever signed in to it.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * The sign-in entry point. No one is signed in, so no profile is ever handed
 * to a listener.
 */
public class SimpleFacebook {

	private static SimpleFacebookConfiguration configuration;
	private static SimpleFacebook instance;

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null)
			instance = new SimpleFacebook();
		return instance;
	}

	/**
	 * Hands the signed-in user's profile to the listener: there is none.
	 */
	public void getProfile(OnProfileListener listener) {
	}

	/**
	 * Takes the result of a sign-in activity; none is ours, so none is handled.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
