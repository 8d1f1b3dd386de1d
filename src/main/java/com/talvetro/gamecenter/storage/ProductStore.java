/*
 * Converts between a JSON array of product objects and a list of Item. read buffers the whole
 * stream, decodes it as UTF-8 and builds one Item per object. write emits the same keys, so its
 * output reads back in. read never throws: on any error it returns the items built so far, which
 * may be none.
 */
package com.talvetro.gamecenter.storage;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The player's products as a JSON list (assets/products.txt and the private file "products"). */
public final class ProductStore {
	public static List<Item> read(InputStream in) {
		List<Item> items = new ArrayList<Item>();
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				text.write(buffer, 0, n);
			in.close();
			JSONArray list = new JSONArray(text.toString("UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Item item = new Item();
				item.product = new Product();
				item.product.id = o.optString("id");
				// identifier is the only required key: an object without it ends parsing, and the
				// earlier items are kept.
				item.product.identifier = o.getString("identifier");
				item.product.name = o.optString("name");
				item.product.price = (float) o.optDouble("price", 0);
				item.product.type = o.optInt("type");
				item.product.duration = o.optInt("duration");
				item.product.descCT = o.optString("desc_ct");
				item.itemCount = o.optInt("item_count");
				item.expireDate = o.optLong("expire_date");
				// my_id reads as null when absent, while the other text fields read as an empty
				// string.
				item.myId = o.optString("my_id", null);
				item.params = o.optString("params");
				items.add(item);
			}
		} catch (Exception e) {
		}
		return items;
	}

	public static void write(OutputStream out, List<Item> items) throws IOException {
		try {
			JSONArray list = new JSONArray();
			for (Item item : items) {
				// org.json drops a key that is put with a null value, so a null myId is left out
				// of the output and reads back as null.
				list.put(new JSONObject().put("id", item.product.id).put("identifier", item.product.identifier)
						.put("name", item.product.name).put("price", item.product.price).put("type", item.product.type)
						.put("duration", item.product.duration).put("desc_ct", item.product.descCT)
						.put("item_count", item.itemCount).put("expire_date", item.expireDate).put("my_id", item.myId)
						.put("params", item.params));
			}
			out.write(list.toString().getBytes("UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed even when serializing fails.
			out.close();
		}
	}
}
