/*
 * Builds and shows the account login dialog for the given activity and channel.
 * LoginDialogCallback handles a completed login and LoginCancelListener handles a cancel, and both
 * reach this runnable's DGCInternal and listener.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.view.WindowManager;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.AccountDialog;

final class LoginDialogRunnable
  implements Runnable
{
  private final Activity activity;
  DGCInternal internal;
  private final DGC.LoginListener listener;
  private final String channel;

  LoginDialogRunnable(DGCInternal internal, Activity activity, String channel, DGC.LoginListener listener)
  {
    this.internal = internal;
    this.activity = activity;
    this.channel = channel;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    AccountDialog dialog = new AccountDialog(this.activity, this.channel);
    dialog.setListener(new LoginDialogCallback(this, this.listener, this.channel));
    dialog.setOnCancelListener(new LoginCancelListener(this, this.listener));
    // show throws BadTokenException when the activity's window token is no longer valid; the
    // exception is swallowed, so no dialog appears and neither listener is ever called.
    try
    {
      dialog.show();
      return;
    }
    catch (WindowManager.BadTokenException e)
    {
    }
  }
}
