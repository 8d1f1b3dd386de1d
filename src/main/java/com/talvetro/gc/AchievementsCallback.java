package com.talvetro.gc;

import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class AchievementsCallback implements RequestCallback {
	private final AchievementManager manager;

	AchievementsCallback(AchievementManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onSuccess(Object result) {
		manager.put("achievements", result);
	}

	@Override
	public final void onFail(RequestError error) {
	}
}
