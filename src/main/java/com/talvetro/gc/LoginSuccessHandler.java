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

/**
 * Runs the post-login setup: saves the user, notifies listeners, loads missing achievement data,
 * flushes queued requests, and refreshes the config when due.
 */
final class LoginSuccessHandler extends ApiCallback
{
  final DGCInternal internal;

  LoginSuccessHandler(DGCInternal paramDGCInternal)
  {
    this.internal = paramDGCInternal;
  }

  @Override
  public final void onLoggedIn(ResourceResult paramResourceResult)
  {
    // Saving the user first ties any later offline order to this player.
    OrderSaver.getInstance(this.internal.getContext()).saveAccount(paramResourceResult.player.id, paramResourceResult.player.nickname);
    if (this.internal.listener != null)
    {
      this.internal.listener.onUserLoggedIn(paramResourceResult.player);
      // Both overloads are called so listeners using either one are notified.
      this.internal.listener.onUserLoggedIn();
    }
    AchievementManager localAchievementManager = this.internal.achievementManager;
    localAchievementManager.setStorage(this.internal.storage);
    // Achievements and leaderboards are fetched only when not already loaded, so a repeated login
    // adds no requests.
    if (!localAchievementManager.hasAchievements())
    {
      HashMap localHashMap2 = new HashMap();
      localHashMap2.put("game_id", DGCInternal.getInstance().getGame().id);
      HttpClient.request("GET", "achievements", localHashMap2, 257, 19, new AchievementsCallback(localAchievementManager));
    }
    if (!localAchievementManager.hasLeaderboards())
    {
      HashMap localHashMap1 = new HashMap();
      localHashMap1.put("game_id", DGCInternal.getInstance().getGame().id);
      HttpClient.request("GET", "leaderboards", localHashMap1, 257, 10, new LeaderboardsCallback(localAchievementManager));
    }
    this.internal.loadPlayerData();
    this.internal.loadGameData();
    // Any show_toast value other than "false" (case ignored) keeps the welcome toast enabled.
    if ((!this.internal.getConfigValue("show_toast").equalsIgnoreCase("false")) && (paramResourceResult.options != null) && (paramResourceResult.options.showWelcome))
      this.internal.runOnUiThread(new WelcomeToastRunnable(this, paramResourceResult));
    RequestQueue localRequestQueue = RequestQueue.getInstance();
    // Requests queued while logged out are sent only now that a session exists.
    localRequestQueue.flush("syncProducts");
    localRequestQueue.flush("getGameProperty");
    localRequestQueue.flush("postMessage");
    localRequestQueue.flush("updateUserInfo");
    // The config is fetched again once a week (604800000 ms)
    long l1 = this.internal.getLongPreference("key_post_config");
    long l2 = System.currentTimeMillis() - l1;
    // -1 means never fetched. Example: last fetch 8 days ago gives l2 = 691200000, which is at
    // least 604800000, so it refetches.
    if ((l1 == -1L) || (l2 >= 604800000L))
    {
      ActiveWrapper.logError("DGCInternal", "start get config");
      ConfigFetcher.fetch(paramResourceResult.gameInfo.id, new PostConfigCallback(this));
    }
    OfflineOrderStore.sync();
    this.internal.onLoginFinished();
    this.internal.refreshLoginState();
    this.internal.uploadPayProducts();
  }

  /**
   * A reloaded player counts as a login for listeners, and pending offline orders are synced
   * again.
   */
  @Override
  public final void onPlayerLoaded(Player paramPlayer)
  {
    super.onPlayerLoaded(paramPlayer);
    if (this.internal.listener != null)
    {
      this.internal.listener.onUserLoggedIn(this.internal.getCurrentPlayer());
      this.internal.listener.onUserLoggedIn();
    }
    OfflineOrderStore.sync();
  }
}
