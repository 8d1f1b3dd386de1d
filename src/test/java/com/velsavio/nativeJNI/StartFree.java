package com.velsavio.nativeJNI;

public class StartFree extends GameStart {
	@Override
	protected Class<? extends cocojava> launcher() {
		return com.velsavio.siegeherofree.SiegeHeroActivity.class;
	}
}
