/*
 * Shows the stored message as a short toast with DGCInternal's context; Toast needs a thread with
 * a Looper, usually the UI thread.
 */
package com.talvetro.gc;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  private final String message;
  private DGCInternal internal;

  ToastRunnable(DGCInternal internal, String message)
  {
    this.internal = internal;
    this.message = message;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.internal.getContext(), this.message, Toast.LENGTH_SHORT).show();
  }
}
