/*
 * Ends the app's own process when run by killing the current process id.
 */
package com.talvetro.gc;

import android.os.Process;

final class ProcessKillRunnable
  implements Runnable
{
  private DGCInternal internal;

  ProcessKillRunnable(DGCInternal internal)
  {
  }

  @Override
  public final void run()
  {
    Process.killProcess(Process.myPid());
  }
}
