/*
 * Stores a successful request's result in the achievement manager under a fixed key,
 * "achievements" by default or the key given. Failures are dropped, so the last stored value
 * stays.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

/** Keeps the loaded achievements (or, as LeaderboardsCallback, leaderboards) in the manager. */
class AchievementsCallback
  implements RequestCallback
{
  private final AchievementManager manager;
  private final String key;

  AchievementsCallback(AchievementManager manager)
  {
    this(manager, "achievements");
  }

  AchievementsCallback(AchievementManager manager, String key)
  {
    this.manager = manager;
    this.key = key;
  }

  @Override
  public final void onSuccess(Object result)
  {
    manager.put(key, result);
  }

  @Override
  public final void onFail(RequestError error)
  {
  }
}
