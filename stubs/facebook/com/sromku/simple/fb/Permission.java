/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no
 * package registry serves. Only the members that LoginActivity calls; nobody
 * is ever signed in to it.
 */
package com.sromku.simple.fb;

/**
 * Permissions the app asks for.
 */
public enum Permission {
	USER_PHOTOS, EMAIL, PUBLISH_ACTION, PUBLIC_PROFILE;

	/**
	 * Whether a permission reads or publishes.
	 */
	public enum Type {
		READ, PUBLISH
	}
}
