/*
 * A mutable debug switch, seeded from SdkConfig.debugMode when the class loads.
 */
package com.talvetro.lib.debug;

import com.talvetro.gamecenter.config.SdkConfig;

public final class DebugFlags {
	public static boolean enabled = SdkConfig.debugMode;
}
