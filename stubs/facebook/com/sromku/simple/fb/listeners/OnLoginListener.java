/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no
 * package registry serves. Only the members that LoginActivity calls; nobody
 * is ever signed in to it.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

	void onLogin();

	void onNotAcceptingPermissions(Permission.Type type);

	void onFail(String reason);

	void onException(Throwable throwable);

	void onThinking();
}
