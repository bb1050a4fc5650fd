package com.ixvavel.sixninexiu.login;

/**
 * Told by {@link LoginStateManager} when the user signs in or out. Override either method:
 * onLoginStateChanged() calls onStateChanged() unless overridden.
 */
public abstract class LoginStateListener {

	public void onLoginStateChanged() {
		onStateChanged();
	}

	public void onStateChanged() {
	}
}
