package com.talvetro.gc;

/**
 * Restarts the countdown with the remaining time.
 */
final class TimerStartRunnable
  implements Runnable
{
  private DGCInternal internal;

  TimerStartRunnable(DGCInternal internal)
  {
    this.internal = internal;
  }

  @Override
  public final void run()
  {
    // Starts a new countdown with the time that is left
    this.internal.countdownTimer = this.internal.new CountdownTimer();
    // Example: timeLimit 60000 and elapsedTime 15000 start a 45000 countdown.
    this.internal.countdownTimer.start(this.internal.timeLimit - this.internal.elapsedTime);
  }
}
