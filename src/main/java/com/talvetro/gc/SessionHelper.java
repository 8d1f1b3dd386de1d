package com.talvetro.gc;

/** Tells the session of a login through the dialog: the calls queued while logged out are sent. */
final class SessionHelper
{
  static void notifyLogin()
  {
    DGCInternal.getInstance().setLoggedIn(true);
    // Runs on this thread, postMessage calls before updateUserInfo ones.
    RequestQueue.getInstance().flush("postMessage");
    RequestQueue.getInstance().flush("updateUserInfo");
  }
}
