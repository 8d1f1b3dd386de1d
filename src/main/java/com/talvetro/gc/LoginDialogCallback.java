package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.AccountDialog;
import com.talvetro.gc.data.OfflineOrderStore;

/**
 * Finishes login from the dialog and then passes the result to the caller's listener.
 */
final class LoginDialogCallback
  implements AccountDialog.LoginListener
{
  private LoginDialogRunnable dialogRunnable;
  private final DGC.LoginListener listener;
  private final String title;

  LoginDialogCallback(LoginDialogRunnable paramLoginDialogRunnable, DGC.LoginListener paramLoginListener, String paramString)
  {
    this.dialogRunnable = paramLoginDialogRunnable;
    this.listener = paramLoginListener;
    this.title = paramString;
  }

  @Override
  public final void onLogin(Player paramPlayer, String paramString1, String paramString2, String paramString3)
  {
    // The internal state is refreshed before the listener runs, so the listener sees the player as
    // logged in.
    OfflineOrderStore.sync();
    this.dialogRunnable.internal.onLoginFinished();
    this.dialogRunnable.internal.refreshLoginState();
    this.dialogRunnable.internal.uploadPayProducts();
    SessionHelper.notifyLogin();
    if (this.listener != null)
      this.listener.onUserLoggedIn(paramPlayer, this.title, paramString1, paramString2, paramString3);
  }
}
