/*
 * Handles a click in the exit-game dialog by reporting false to the internal listener's
 * onClickExitGameAlert, if a listener is set, and then dismissing the dialog.
 */
package com.talvetro.gc;

import android.view.View;

final class ExitAlertClickListener implements View.OnClickListener
{
  private final com.talvetro.gamecenter.ui.ExitGameDialog dialog;
  private DGCInternal internal;

  ExitAlertClickListener(DGCInternal internal, com.talvetro.gamecenter.ui.ExitGameDialog dialog)
  {
    this.internal = internal;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    if (this.internal.listener != null)
      this.internal.listener.onClickExitGameAlert(false);
    this.dialog.dismiss();
  }
}
