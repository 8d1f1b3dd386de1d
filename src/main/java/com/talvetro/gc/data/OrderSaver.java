/*
 * Keeps the last account and a JSON array of pending orders, as strings in the private
 * "dgc_orders" preferences, behind one lazily built instance. Each order method reads the whole
 * array, changes it and writes it back with commit under the instance lock, so saves and deletes
 * don't interleave. Each order gets its own rising string id from next_id. getPendingOrders hands
 * orders back as string maps, and deleteOrder drops them by that id.
 */
package com.talvetro.gc.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the accounts logged in on this device and the payment orders not yet sent to the server.
 */
public final class OrderSaver {
	/**
	 * Built from the first context passed to getInstance; contexts passed later are ignored.
	 */
	private static OrderSaver instance;
	private final SharedPreferences prefs;

	private OrderSaver(Context context) {
		prefs = context.getSharedPreferences("dgc_orders", Context.MODE_PRIVATE);
	}

	public static synchronized OrderSaver getInstance(Context context) {
		if (instance == null)
			instance = new OrderSaver(context);
		return instance;
	}

	public String getLastAccount() {
		return prefs.getString("last_account", null);
	}

	public void saveAccount(String playerId, String nickname) {
		// last_account stores the nickname, not the player id, while account_<playerId> maps each
		// id to its nickname.
		prefs.edit().putString("last_account", nickname).putString("account_" + playerId, nickname).commit();
	}

	public void saveNickname(String playerId, String nickname) {
		saveAccount(playerId, nickname);
	}

	public synchronized void saveOrder(String productId, String quantity, String type, String price, String total) {
		try {
			JSONArray orders = new JSONArray(prefs.getString("orders", "[]"));
			// next_id starts at 1 and is written back as id + 1 in the same commit as the order,
			// so the first three orders get "1", "2" and "3".
			int id = prefs.getInt("next_id", 1);
			orders.put(new JSONObject().put("_id", String.valueOf(id)).put("product_id", productId)
					.put("quantity", quantity).put("type", type).put("price", price)
					.put("total", total));
			prefs.edit().putString("orders", orders.toString()).putInt("next_id", id + 1).commit();
		} catch (Exception e) {
		}
	}

	public synchronized ArrayList<HashMap<String, String>> getPendingOrders() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// A parse failure stops the reading and returns the rows built so far, which may be none.
		try {
			JSONArray orders = new JSONArray(prefs.getString("orders", "[]"));
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					row.put(key, o.getString(key));
				}
				rows.add(row);
			}
		} catch (Exception e) {
		}
		return rows;
	}

	public synchronized boolean deleteOrder(String id) {
		try {
			JSONArray orders = new JSONArray(prefs.getString("orders", "[]"));
			JSONArray kept = new JSONArray();
			// Every order whose _id matches is dropped, so duplicates go together.
			for (int i = 0; i < orders.length(); i++)
				if (!orders.getJSONObject(i).getString("_id").equals(id))
					kept.put(orders.getJSONObject(i));
			prefs.edit().putString("orders", kept.toString()).commit();
			// The array is rewritten even when nothing matched. The result is true only when at
			// least one order was removed.
			return kept.length() < orders.length();
		} catch (Exception e) {
			// A read or parse failure writes nothing and reports false.
			return false;
		}
	}
}
