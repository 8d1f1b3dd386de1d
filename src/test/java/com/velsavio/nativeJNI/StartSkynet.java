package com.velsavio.nativeJNI;

public class StartSkynet extends GameStart {
	@Override
	protected Class<? extends cocojava> launcher() {
		return com.velsavio.siegeheroskynet.SiegeHeroActivity.class;
	}
}
