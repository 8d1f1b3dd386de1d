/*
 * Shows a short toast with DGCInternal's context, whose text is String.format applied to the
 * stored format and arguments; a format that does not match the arguments throws when run.
 */
package com.talvetro.gc;

import android.widget.Toast;

final class FormattedToastRunnable
  implements Runnable
{
  private final Object[] args;
  private DGCInternal internal;
  private final String format;

  FormattedToastRunnable(DGCInternal internal, String format, Object[] args)
  {
    this.internal = internal;
    this.format = format;
    this.args = args;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.internal.getContext(), String.format(this.format, this.args), Toast.LENGTH_SHORT).show();
  }
}
