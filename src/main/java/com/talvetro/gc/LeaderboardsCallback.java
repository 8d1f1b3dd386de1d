/*
 * An AchievementsCallback registered with the given manager under the name "leaderboards".
 */
package com.talvetro.gc;

final class LeaderboardsCallback
  extends AchievementsCallback
{
  LeaderboardsCallback(AchievementManager manager)
  {
    super(manager, "leaderboards");
  }
}
