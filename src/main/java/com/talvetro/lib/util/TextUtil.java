/*
 * Rewrites hex escapes written with a backslash or a slash and "u" in one left-to-right pass.
 */
package com.talvetro.lib.util;

public final class TextUtil {
	/** Turns each \\uXXXX (or /uXXXX) escape into its character. */
	public static String unescapeUnicode(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Five characters must follow the slash, with four hex digits. For example "/u0041"
			// becomes "A" and i skips past the escape, while a short or non-hex tail is copied
			// unchanged.
			if ((c == '\\' || c == '/') && i + 5 < text.length() && text.charAt(i + 1) == 'u'
					&& text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
				out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 5;
			} else
				out.append(c);
		}
		return out.toString();
	}
}
