package com.talvetro.lib.util;

import android.util.Base64;

/**
 * The encoding of Item.params: Base64 of the UTF-8 text XORed with the key's bytes.
 */
public final class ParamCodec {
	private final byte[] key;

	public ParamCodec(String key) {
		this.key = key.getBytes();
	}

	public String decode(String text) {
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			for (int i = 0; i < data.length; i++)
				data[i] ^= key[i % key.length];
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
