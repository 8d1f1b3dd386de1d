/*
 * Handles a login reply. It saves the account, notifies the listener and requests achievements or
 * leaderboards that the AchievementManager lacks. It then loads player and game data, may post a
 * welcome toast, flushes queued requests, refreshes the config at most weekly, and ends with the
 * shared post-login steps. onPlayerLoaded repeats only the listener calls and an offline-order
 * sync.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gc.data.ConfigFetcher;
import com.talvetro.gc.data.OfflineOrderStore;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiCallback;
import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;

final class LoginSuccessHandler extends ApiCallback
{
  final DGCInternal internal;

  LoginSuccessHandler(DGCInternal internal)
  {
    this.internal = internal;
  }

  @Override
  public final void onLoggedIn(ResourceResult result)
  {
    OrderSaver.getInstance(this.internal.getContext()).saveAccount(result.player.id, result.player.nickname);
    if (this.internal.listener != null)
    {
      this.internal.listener.onUserLoggedIn(result.player);
      this.internal.listener.onUserLoggedIn();
    }
    AchievementManager achievementManager = this.internal.achievementManager;
    achievementManager.setStorage(this.internal.storage);
    if (!achievementManager.hasAchievements())
    {
      HashMap achievementParams = new HashMap();
      achievementParams.put("game_id", DGCInternal.getInstance().getGame().id);
      HttpClient.request("GET", "achievements", achievementParams, 257, 19, new AchievementsCallback(achievementManager));
    }
    if (!achievementManager.hasLeaderboards())
    {
      HashMap leaderboardParams = new HashMap();
      leaderboardParams.put("game_id", DGCInternal.getInstance().getGame().id);
      HttpClient.request("GET", "leaderboards", leaderboardParams, 257, 10, new LeaderboardsCallback(achievementManager));
    }
    this.internal.loadPlayerData();
    this.internal.loadGameData();
    // The welcome toast needs all three: show_toast not set to false in any letter case, server
    // options present, and showWelcome true.
    if ((!this.internal.getConfigValue("show_toast").equalsIgnoreCase("false")) && (result.options != null) && (result.options.showWelcome))
      this.internal.runOnUiThread(new WelcomeToastRunnable(this, result));
    // Each named queue in RequestQueue is flushed only after the player and game data loads have
    // been started.
    RequestQueue requestQueue = RequestQueue.getInstance();
    requestQueue.flush("syncProducts");
    requestQueue.flush("getGameProperty");
    requestQueue.flush("postMessage");
    requestQueue.flush("updateUserInfo");
    // The config is fetched again once a week (604800000 ms)
    long lastConfigFetch = this.internal.getLongPreference("key_post_config");
    long elapsed = System.currentTimeMillis() - lastConfigFetch;
    // -1 means never fetched. Example: last fetch 8 days ago gives elapsed = 691200000, which is at
    // least 604800000, so it refetches.
    if ((lastConfigFetch == -1L) || (elapsed >= 604800000L))
    {
      ActiveWrapper.logError("DGCInternal", "start get config");
      // Only PostConfigCallback.onFinished writes this preference, so a fetch that never finishes
      // keeps the old time and is tried again on the next login.
      ConfigFetcher.fetch(result.gameInfo.id, new PostConfigCallback(this));
    }
    OfflineOrderStore.sync();
    this.internal.onLoginFinished();
    this.internal.refreshLoginState();
    this.internal.uploadPayProducts();
  }

  @Override
  public final void onPlayerLoaded(Player player)
  {
    // After the superclass work this method reports the current player with both onUserLoggedIn
    // variants and syncs offline orders, but skips every fetch and upload done in onLoggedIn.
    super.onPlayerLoaded(player);
    if (this.internal.listener != null)
    {
      this.internal.listener.onUserLoggedIn(this.internal.getCurrentPlayer());
      this.internal.listener.onUserLoggedIn();
    }
    OfflineOrderStore.sync();
  }
}
