/*
 * Starts system activities to dial a number or compose an email, and reads the connectivity and
 * external-storage state. getCurrentNetwork and isNetworkAvailable both go through getNetworkType.
 */
package com.talvetro.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

public final class DialUtil {
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// NEW_TASK lets the dialer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendEmail(Context context, String subject, String to, String text, String chooserTitle) {
		// SENDTO with a mailto: URI goes to apps that handle mailto. The body extra is added only
		// when text is given.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (text != null)
			intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/** "wifi", the mobile network's APN (e.g. "cmwap") or "mobile", or null when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// On a mobile connection the extra info is lowercased, so an upper-case APN comes back in
		// lower case. Without extra info the answer is "mobile".
		return info.getExtraInfo() != null ? info.getExtraInfo().toLowerCase() : "mobile";
	}

	public static String getCurrentNetwork(Context context) {
		return getNetworkType(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) != null;
	}

	public static boolean isSdCardAvailable(Context context) {
		// Only the fully mounted state counts, so a card mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
