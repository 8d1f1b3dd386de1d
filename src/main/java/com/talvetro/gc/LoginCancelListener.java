package com.talvetro.gc;

import android.content.DialogInterface;

import com.talvetro.gamecenter.DGC;

/**
 * Tells the caller when the login dialog is cancelled.
 */
final class LoginCancelListener
  implements DialogInterface.OnCancelListener
{
  private LoginDialogRunnable dialogRunnable;
  private final DGC.LoginListener listener;

  LoginCancelListener(LoginDialogRunnable paramLoginDialogRunnable, DGC.LoginListener paramLoginListener)
  {
    this.listener = paramLoginListener;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Only the listener is used; a null listener makes cancelling a no-op.
    if (this.listener != null)
      this.listener.onLoginCanceled();
  }
}
