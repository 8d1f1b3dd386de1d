package com.velsavio.nativeJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.SdkTest;
import com.talvetro.gc.DGCInternal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SdkTest {
	@Test
	public void freeBuildStartsLandscapeWithTheSdkSetUp() {
		cocojava game = Robolectric.buildActivity(com.velsavio.siegeherofree.SiegeHeroActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(0x7f020001, game.getFullVersionImageId());
		assertEquals(480f, game.mINGAME_WIDTH, 0f);
		assertEquals("YOUR_APP_KEY", DGCInternal.getInstance().getAppId());
	}

	@Test
	public void skynetBuildTakesTheMusicFlagFromBilling() {
		GameInterface.setMusicEnabled(false);
		cocojava game = Robolectric.buildActivity(com.velsavio.siegeheroskynet.SiegeHeroActivity.class).setup().get();
		GameInterface.setMusicEnabled(true);
		assertFalse(game.backgroundMusicEnabled);
		assertEquals(0x7f020001, game.getFullVersionImageId());
		assertEquals("YOUR_APP_KEY", DGCInternal.getInstance().getAppId());
	}
}
