package com.talvetro.gc;

import android.widget.Toast;

/**
 * Shows a short toast with a fixed message.
 */
final class ToastRunnable
  implements Runnable
{
  private final String message;
  private DGCInternal internal;

  ToastRunnable(DGCInternal paramDGCInternal, String paramString)
  {
    this.internal = paramDGCInternal;
    this.message = paramString;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.internal.getContext(), this.message, 0).show();
  }
}
