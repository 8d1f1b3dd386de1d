package com.talvetro.gc;

/** Marks the SDK session as logged in once the login dialog has finished. */
final class SessionHelper {
	static void notifyLogin() {
		DGCInternal.getInstance().setLoggedIn(true);
	}
}
