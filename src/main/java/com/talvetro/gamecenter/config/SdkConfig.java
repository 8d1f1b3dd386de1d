package com.talvetro.gamecenter.config;

import android.content.Context;

public final class SdkConfig {
	public static boolean debugMode = true;
	public static final String SDK_VERSION = "1.0";
	/** The resource version the SDK ships with. */
	public static String sdkBuildVersion = "1.0";
	/** Where the QQ login callback is loaded (assets/social_login.txt). */
	public static String socialLoginCallbackUrl;

	/**
	 * Pixels per dp: a density of 1.5 draws 40 dp as 60 px.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
