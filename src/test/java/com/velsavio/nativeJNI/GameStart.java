package com.velsavio.nativeJNI;

import android.content.pm.ActivityInfo;

import com.talvetro.SdkTest;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.HttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the stand-in server, then one build's launcher activity under Robolectric,
 * then the SDK entries the game calls, printing what each screen shows.
 */
public abstract class GameStart extends SdkTest {
	protected abstract Class<? extends cocojava> launcher();

	@Test
	public void start() throws Exception {
		cocojava game = Robolectric.buildActivity(launcher()).setup().get();
		DGCInternal sdk = DGCInternal.getInstance();
		print("stand-in server at " + HttpClient.baseUrl);
		print("started " + launcher().getName());
		print("  orientation: " + (game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "other"));
		print("  design size: " + game.mINGAME_WIDTH + "x" + game.mINGAME_HEIGHT + ", scale " + game.mINGAME_SCALE
				+ ", retina " + game.mHAS_RETINA + ", ads " + game.mUSE_ADS + ", music " + game.backgroundMusicEnabled);
		print("  full-version drawable " + game.getFullVersionGameImageId() + " = 0x" + Integer.toHexString(game.getFullVersionImageId()));
		print("  SDK set up with app key " + sdk.getAppId() + ", channel " + sdk.getChannelId());
	}

	protected static void print(String line) {
		System.out.println(line);
	}
}
