/*
 * Handles the confirm click of the redeem-code dialog by sending the entered code in a
 * promotioncode/update POST. A progress dialog shows until RedeemResponseHandler receives the
 * answer. The internal field is package-visible so that the handler can reach DGCInternal.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talvetro.gamecenter.DGC;
import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;

final class RedeemClickListener
  implements DialogInterface.OnClickListener
{
  private final Activity activity;
  private final EditText codeInput;
  DGCInternal internal;
  private final DGC.RedeemListener listener;

  RedeemClickListener(DGCInternal paramDGCInternal, EditText paramEditText, Activity paramActivity, DGC.RedeemListener paramRedeemListener)
  {
    this.internal = paramDGCInternal;
    this.codeInput = paramEditText;
    this.activity = paramActivity;
    this.listener = paramRedeemListener;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The code is sent exactly as typed, without trimming, even when it is empty.
    String str = this.codeInput.getText().toString();
    HashMap localHashMap = new HashMap();
    localHashMap.put("code", str);
    // The progress dialog is shown before the request starts, and only RedeemResponseHandler
    // dismisses it.
    ProgressDialog localProgressDialog = new ProgressDialog(this.activity);
    localProgressDialog.setMessage(DGCInternal.getInstance().getLocalizedString("MSG_WAIT_FOR_RESPONSE"));
    localProgressDialog.show();
    HttpClient.request("POST", "promotioncode/update", localHashMap, 4353, 212, new RedeemResponseHandler(this, localProgressDialog, this.listener, this.activity));
  }
}
