/*
 * Creates an order on the server. create merges the caller's extra parameters with the product
 * fields into string pairs, posts them through HttpClient and relays the result to the
 * OrderCallback.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;
import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class Order {
	public String id;
	public String extra;

	public interface OrderCallback extends HttpCallback {
		void onOrderCreated(Order order);
	}

	/** Creates an unpaid order; the server answers code 2 when the product was bought already. */
	public static void create(int productId, int quantity, float price, float total, HashMap params,
			final OrderCallback callback) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Null params are allowed, and every key and value is turned into a string with
		// String.valueOf.
		if (params != null)
			for (Object e : params.entrySet())
				map.put(String.valueOf(((Map.Entry) e).getKey()), String.valueOf(((Map.Entry) e).getValue()));
		// The fixed fields go in last, so they replace any caller entries with the same names.
		map.put("product_id", String.valueOf(productId));
		map.put("quantity", String.valueOf(quantity));
		map.put("price", String.valueOf(price));
		map.put("total", String.valueOf(total));
		HttpClient.request("POST", "orders/create", map, 4353, 120, new HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				// The raw result goes to onSuccess first and is then cast to Order for
				// onOrderCreated.
				callback.onSuccess(result);
				callback.onOrderCreated((Order) result);
			}

			@Override
			public void onFail(ApiError error) {
				callback.onFail(error);
			}
		});
	}
}
