/*
 * Acts as a one-shot receiver for an SMS-sent broadcast during a purchase: it unregisters itself
 * on first delivery, dismisses the progress dialog and maps the broadcast's result code to a
 * purchase result for the optional ProductInfo.PurchaseCallback.
 */
package com.talvetro.gc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.config.SdkConfig;

final class SmsSentReceiver extends BroadcastReceiver
{
  private final ProgressDialog dialog;
  private DGCInternal internal;
  private final ProductInfo.PurchaseCallback listener;

  SmsSentReceiver(DGCInternal internal, ProgressDialog dialog, ProductInfo.PurchaseCallback listener)
  {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // Unregistering first stops further broadcasts from reaching this instance; the receiver must
    // be registered on this context, or unregisterReceiver throws IllegalArgumentException.
    context.unregisterReceiver(this);
    int i = getResultCode();
    if (SdkConfig.debugMode)
      Log.i("DGCInternal", "send sms, result code is " + i);
    this.dialog.dismiss();
    switch (i)
    {
    // -1 is Activity.RESULT_OK: paid (257); anything else failed (258).
    case -1:
      if (this.listener != null)
      {
        this.listener.onPurchaseResult(257);
      }
      break;
    default:
      if (this.listener != null)
      {
        this.listener.onPurchaseResult(258);
      }
      break;
    }
  }
}
