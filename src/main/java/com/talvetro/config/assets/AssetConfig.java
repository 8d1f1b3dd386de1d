/*
 * Loads a key/value config from the bundled asset skynet_config.txt when built with a Context, and
 * reads other asset files as whole strings, caching each text by file name so later reads come
 * from memory. getConfig answers "" for missing keys, and the social-login text is parsed through
 * PacketFactory into a SocialLoginInfo. Static helpers encode and decode strings with a named
 * charset, turning an unsupported charset into an IllegalStateException.
 */
package com.talvetro.config.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talvetro.gamecenter.resource.SocialLoginInfo;
import com.talvetro.lib.packet.PacketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 包资源文件读取工具
 */
public class AssetConfig {

	/**
	 * Set only by the Context constructor; every uncached readAsset call opens its file through
	 * it.
	 */
	public AssetManager assets; // 包资源管理句柄

	// config
	public HashMap<String, String> config;
	/**
	 * Maps asset file name to its full text; a failed read is stored as "" so the file is not
	 * opened again.
	 */
	public HashMap<String, String> cache;

	/**
	 * Order matters: assets must be set before loadConfig runs, since loadConfig reads through it.
	 */
	public AssetConfig(Context context) {
		config = new HashMap<String, String>();
		cache = new HashMap<String, String>();
		Resources resources = context.getResources(); // 获取包下资源句柄
		assets = resources.getAssets();
		loadConfig();
	}
	
	/**
	 * Copies each top-level key of the config asset into config; a missing file gives "" and is
	 * skipped, and a JSON error is only printed, so config may end up empty or partly filled.
	 */
	private void loadConfig() {		
		String str = readAsset("skynet_config.txt");
		try {
			if (!str.equals("")) {
				JSONObject jsonObject = new JSONObject(str);
				Iterator<?> it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = jsonObject.getString(key);
					config.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing keys come back as "" rather than null, so callers can test with equals("").
	 */
	public String getConfig(String key) {
		String value = config.get(key);
		if(value == null)
			value = "";
		return value;
	}
	
	public String getProductsText(){
		return readAsset("products.txt");
	}
	
	public String getSocialLoginText(){
		return readAsset("social_login.txt");
	}

	/**
	 * Returns null when the asset is empty or missing, or when parsing throws; the exception is
	 * only printed.
	 */
	public SocialLoginInfo getSocialLogin(){
		String str = getSocialLoginText();
		if(!str.equals("")){
			try {
				return (SocialLoginInfo) PacketFactory.create(801, str).parse();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	/**
	 * Creates only the two maps; assets stays unset and loadConfig is not run.
	 */
	public AssetConfig() {
		config = new HashMap<String, String>();
		cache = new HashMap<String, String>();
	}

	/**
	 * A null or empty name returns "" without touching the cache.
	 */
	public String readAsset(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		
		String content = cache.get(fileName);
		if(content == null){
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			try {
				is = assets.open(fileName);
				byte[] buffer = new byte[1024];
				int len = is.read(buffer);
	
				baos = new ByteArrayOutputStream(1024);
				// The loop ends when read returns -1 at end of stream.
				while(len > 0){
					baos.write(buffer, 0, len);
					len = is.read(buffer);
				}
	
				// Bytes are turned into text with the platform default charset.
				content = baos.toString();
				cache.put(fileName, content);
			} catch (IOException e) {
				content = "";
				cache.put(fileName, content);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {}
				}
	
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException ignore) {}
				}
			}
		}
		return content;
	}

	private static byte[] toIso88591Bytes(String s) {
	    return encodeString(s, "ISO-8859-1");
	}

	private static byte[] toUtf16Bytes(String s) {
	    return encodeString(s, "UTF-16");
	}

	private static byte[] toUtf16BeBytes(String s) {
	    return encodeString(s, "UTF-16BE");
	}

	private static byte[] toUtf16LeBytes(String s) {
	    return encodeString(s, "UTF-16LE");
	}

	private static byte[] toAsciiBytes(String s) {
	    return encodeString(s, "US-ASCII");
	}

	public static byte[] toUtf8Bytes(String s) {
	    return encodeString(s, "UTF-8");
	}

	/**
	 * Null input gives null; e.g. toUtf16Bytes("A") yields four bytes FE FF 00 41 because Java's
	 * UTF-16 writes a big-endian byte-order mark, while toUtf16BeBytes("A") yields just 00 41.
	 */
	public static byte[] encodeString(String s, String charsetName) {
	    try {
	        return s == null ? null : s.getBytes(charsetName);
	    } catch (UnsupportedEncodingException e) {
	        throw encodingError(charsetName, e);
	    }
	}

	private static IllegalStateException encodingError(String charsetName, UnsupportedEncodingException e) {
	    return new IllegalStateException(charsetName + ": " + e);
	}

	/**
	 * Returns a new string decoded from the specified bytes using the named charset encoding.
	 */
	public static String decodeString(byte[] bytes, String charsetName) {
	    try {
	        // Null input gives null, and an unsupported charset is rethrown as
	        // IllegalStateException carrying the charset name.
	        return bytes == null ? null : new String(bytes, charsetName);
	    } catch (UnsupportedEncodingException e) {
	        throw encodingError(charsetName, e);
	    }
	}

	private static String decodeIso88591(byte[] bytes) {
	    return decodeString(bytes, "ISO-8859-1");
	}

	private static String decodeAscii(byte[] bytes) {
	    return decodeString(bytes, "US-ASCII");
	}

	private static String decodeUtf16(byte[] bytes) {
	    return decodeString(bytes, "UTF-16");
	}

	private static String decodeUtf16Be(byte[] bytes) {
	    return decodeString(bytes, "UTF-16BE");
	}

	private static String decodeUtf16Le(byte[] bytes) {
	    return decodeString(bytes, "UTF-16LE");
	}

	public static String decodeUtf8(byte[] bytes) {
	    return decodeString(bytes, "UTF-8");
	}
}
