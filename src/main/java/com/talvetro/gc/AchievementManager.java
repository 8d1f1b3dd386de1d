package com.talvetro.gc;

import android.content.SharedPreferences;

/** The game's achievements and leaderboards, kept in the SDK's preferences once loaded. */
final class AchievementManager
{
  private SharedPreferences storage;

  /**
   * Must be set before any other call, since each one reads storage.
   */
  void setStorage(SharedPreferences storage)
  {
    this.storage = storage;
  }

  boolean hasAchievements()
  {
    return storage.contains("achievements");
  }

  boolean hasLeaderboards()
  {
    return storage.contains("leaderboards");
  }

  void put(String key, Object list)
  {
    // The value is stored as its String.valueOf text, so a null list is saved as "null" and counts
    // as present.
    storage.edit().putString(key, String.valueOf(list)).commit();
  }
}
