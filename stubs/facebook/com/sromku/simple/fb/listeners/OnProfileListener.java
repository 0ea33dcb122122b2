/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no
 * package registry serves. Only the members that LoginActivity calls; nobody
 * is ever signed in to it.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

	public void onComplete(Profile profile) {
	}

	public void onThinking() {
	}
}
