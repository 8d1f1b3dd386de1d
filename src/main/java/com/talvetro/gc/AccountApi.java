/*
 * Builds the form parameters for the account endpoints and hands each to HttpClient.request as a
 * POST with the caller's callback. None of the methods waits for or reads the answer. Register and
 * login differ in the fields they send, and refreshAuth binds a player to a channel.
 */
package com.talvetro.gc;

import com.talvetro.lib.internal.HttpCallback;
import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;

/** Account calls of the game-center server. */
public final class AccountApi
{
  /** flag "1": a generated (quick login) account; null: one the player chose. */
  public static void register(String name, String password, String flag, HttpCallback callback)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("login_name", name);
    params.put("login_password", password);
    // Without a flag the parameter is left out entirely rather than sent empty, so a player-chosen
    // account sends only name and password.
    if (flag != null)
      params.put("flag", flag);
    HttpClient.request("POST", "account/register", params, 4352, 2, callback);
  }

  /** The player's open id and session id for a channel. */
  public static void refreshAuth(String playerId, String channel, HttpCallback callback)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("player_id", playerId);
    params.put("channel", channel);
    // The result for the player and channel comes back only through the callback, through the
    // account/bind endpoint.
    HttpClient.request("POST", "account/bind", params, 4353, 4, callback);
  }

  public static void login(String appId, String type, String name, String password, String deviceId,
                           HttpCallback callback)
  {
    // Every field is put into the map as given, nulls included; how they are encoded is left to
    // HttpClient.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("app_id", appId);
    params.put("type", type);
    params.put("login_name", name);
    params.put("login_password", password);
    params.put("device_id", deviceId);
    HttpClient.request("POST", "account/login", params, 4352, 1, callback);
  }
}
