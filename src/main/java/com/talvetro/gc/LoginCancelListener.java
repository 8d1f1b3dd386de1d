/*
 * Turns cancelling the login dialog into an onLoginCanceled call on the optional
 * DGC.LoginListener; LoginDialogRunnable attaches it to the AccountDialog it shows.
 */
package com.talvetro.gc;

import android.content.DialogInterface;

import com.talvetro.gamecenter.DGC;

final class LoginCancelListener
  implements DialogInterface.OnCancelListener
{
  private LoginDialogRunnable dialogRunnable;
  private final DGC.LoginListener listener;

  LoginCancelListener(LoginDialogRunnable dialogRunnable, DGC.LoginListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.listener != null)
      this.listener.onLoginCanceled();
  }
}
