/*
 * Holds one parser type and one JSON text. parse turns them into the matching bean: a token pair,
 * a resource bundle with player and game, an auth pair, an address, a player list, a score,
 * version info, a raw array, an order, a redeem result or social-login URLs. RequestExecutor
 * passes in the reply's result text, and JsonResponseParser uses type 9. Required fields are read
 * with get* and throw JSONException when missing, optional ones with opt*. An unknown type also
 * throws.
 */
package com.talvetro.lib.packet;

import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.bean.AddressResult;
import com.talvetro.gamecenter.bean.AuthResult;
import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.bean.PlayerScore;
import com.talvetro.gamecenter.bean.RedeemResult;
import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.bean.ResourceVersionInfo;
import com.talvetro.gamecenter.resource.GameInfo;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gamecenter.resource.SocialLoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Builds the bean of one parser type (HttpClient's parserType) from the JSON of a reply's result.
 */
public final class PacketFactory {
	private final int type;
	private final String json;

	private PacketFactory(int type, String json) {
		this.type = type;
		this.json = json;
	}

	public static PacketFactory create(int type, String json) {
		return new PacketFactory(type, json);
	}

	public Object parse() throws JSONException {
		JSONObject o = new JSONObject(json);
		switch (type) {
		case 1:
		case 2:
			// Type 2 builds a RegisterResult but fills it through the LoginResult fields, so both
			// types read the same token and token_secret keys.
			LoginResult login = type == 1 ? new LoginResult() : new RegisterResult();
			login.token = o.getString("token");
			login.tokenSecret = o.getString("token_secret");
			return login;
		case 3:
			ResourceResult resource = new ResourceResult();
			resource.player = player(o.getJSONObject("player"));
			// game and options are optional. showWelcome is read only when options exists and
			// defaults to false; without options, resource.options keeps the bean's default.
			resource.gameInfo = game(o.optJSONObject("game"));
			JSONObject options = o.optJSONObject("options");
			if (options != null) {
				resource.options = new ResourceResult.Options();
				resource.options.showWelcome = options.optBoolean("show_welcome");
			}
			return resource;
		case 4:
			AuthResult auth = new AuthResult();
			auth.openId = o.getString("open_id");
			auth.sessionId = o.getString("session_id");
			return auth;
		case 5:
			// Type 5 returns the whole result object as it is.
			return o;
		case 6:
			AddressResult address = new AddressResult();
			address.url = o.getString("url");
			return address;
		case 7:
			PlayerList players = new PlayerList();
			JSONArray list = o.getJSONArray("players");
			for (int i = 0; i < list.length(); i++)
				players.add(player(list.getJSONObject(i)));
			return players;
		case 8:
			// The score must be present and numeric; it is read as a long.
			return new PlayerScore(o.getLong("score"));
		case 9:
			ResourceVersionInfo version = new ResourceVersionInfo();
			version.latest = o.getBoolean("latest");
			// latest is required, while url and version are null when absent.
			version.url = o.optString("url", null);
			version.version = o.optString("version", null);
			return version;
		case 10:
			return o.getJSONArray("leaderboards");
		// Types 10 and 19 return only the named array, unparsed.
		case 19:
			return o.getJSONArray("achievements");
		case 120:
		case 121:
			Order order = new Order();
			// Type 120 reads the id from "id" and type 121 from "order_id". A missing id gives an
			// empty string, and a missing extra gives null.
			order.id = o.optString(type == 120 ? "id" : "order_id");
			order.extra = o.optString("extra", null);
			return order;
		case 212:
			RedeemResult redeem = new RedeemResult();
			// status is required. A product, when present, must carry an identifier, and game is
			// optional.
			redeem.status = o.getInt("status");
			JSONObject product = o.optJSONObject("product");
			if (product != null) {
				redeem.product = new Product();
				redeem.product.identifier = product.getString("identifier");
			}
			redeem.game = game(o.optJSONObject("game"));
			return redeem;
		case 801:
			SocialLoginInfo social = new SocialLoginInfo();
			social.qqLoginUrl = o.getString("qq_login_url");
			social.callbackUrl = o.getString("callback_url");
			return social;
		default:
			throw new JSONException("unknown parser type " + type);
		}
	}

	/**
	 * Only id is required. The other fields default to empty text, false or 0, and birthday is set
	 * only if present, read as epoch milliseconds.
	 */
	private static Player player(JSONObject o) throws JSONException {
		Player player = new Player();
		player.id = o.getString("id");
		player.nickname = o.optString("nickname");
		player.hasPassword = o.optBoolean("has_password");
		player.gender = o.optInt("gender");
		if (o.has("birthday"))
			player.birthday = new Date(o.getLong("birthday"));
		player.message = o.optString("message");
		player.totalFriends = o.optInt("total_friends");
		return player;
	}

	private static GameInfo game(JSONObject o) throws JSONException {
		// A null object gives a null GameInfo, so an absent game leaves the bean's field null.
		if (o == null)
			return null;
		GameInfo game = new GameInfo();
		game.id = o.getString("id");
		return game;
	}
}
