package com.talvetro.gc;

import android.widget.Toast;

import com.talvetro.gamecenter.resource.ResourceResult;

/**
 * Shows the welcome toast, which is the player's nickname followed by the localized
 * WELCOME_TO_ZONE text; LoginSuccessHandler posts it only when its toast checks pass.
 */
final class WelcomeToastRunnable
  implements Runnable
{
  private LoginSuccessHandler loginHandler;
  private final ResourceResult loginResult;

  WelcomeToastRunnable(LoginSuccessHandler loginHandler, ResourceResult loginResult)
  {
    this.loginHandler = loginHandler;
    this.loginResult = loginResult;
  }

  @Override
  public final void run()
  {
    // A null nickname appears as the text "null", since String.valueOf is used.
    Toast.makeText(this.loginHandler.internal.getContext(), new StringBuilder(String.valueOf(this.loginResult.player.nickname)).append(this.loginHandler.internal.getLocalizedString("WELCOME_TO_ZONE")).toString(), Toast.LENGTH_SHORT).show();
  }
}
