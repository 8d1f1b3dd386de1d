package com.talvetro.gc;

import android.app.Activity;
import android.view.WindowManager;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.ui.AccountDialog;

/**
 * Builds and shows the login dialog, wiring the login and cancel callbacks.
 */
final class LoginDialogRunnable
  implements Runnable
{
  private final Activity activity;
  DGCInternal internal;
  private final DGC.LoginListener listener;
  private final String title;

  LoginDialogRunnable(DGCInternal paramDGCInternal, Activity paramActivity, String paramString, DGC.LoginListener paramLoginListener)
  {
    this.internal = paramDGCInternal;
    this.activity = paramActivity;
    this.title = paramString;
    this.listener = paramLoginListener;
  }

  @Override
  public final void run()
  {
    AccountDialog localAccountDialog = new AccountDialog(this.activity, this.title);
    localAccountDialog.setListener(new LoginDialogCallback(this, this.listener, this.title));
    localAccountDialog.setOnCancelListener(new LoginCancelListener(this, this.listener));
    try
    {
      // show() throws BadTokenException when the activity window is gone; the dialog is then
      // silently skipped.
      localAccountDialog.show();
      return;
    }
    catch (WindowManager.BadTokenException localBadTokenException)
    {
    }
  }
}
