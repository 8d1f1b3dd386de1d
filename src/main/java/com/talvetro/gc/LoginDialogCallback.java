/*
 * Receives a completed login from the AccountDialog that LoginDialogRunnable builds, runs the
 * post-login steps through the runnable's DGCInternal, and then passes the player, channel and ids
 * to the optional DGC.LoginListener.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.ui.AccountDialog;
import com.talvetro.gc.data.OfflineOrderStore;

final class LoginDialogCallback
  implements AccountDialog.LoginListener
{
  private LoginDialogRunnable dialogRunnable;
  private final DGC.LoginListener listener;
  private final String channel;

  LoginDialogCallback(LoginDialogRunnable dialogRunnable, DGC.LoginListener listener, String channel)
  {
    this.dialogRunnable = dialogRunnable;
    this.listener = listener;
    this.channel = channel;
  }

  @Override
  public final void onLogin(Player player, String appId, String openId, String sessionId)
  {
    // This is the same closing sequence as in LoginSuccessHandler.onLoggedIn, and it completes
    // before the game listener hears of the login.
    OfflineOrderStore.sync();
    this.dialogRunnable.internal.onLoginFinished();
    this.dialogRunnable.internal.refreshLoginState();
    this.dialogRunnable.internal.uploadPayProducts();
    SessionHelper.notifyLogin();
    if (this.listener != null)
      this.listener.onUserLoggedIn(player, this.channel, appId, openId, sessionId);
  }
}
