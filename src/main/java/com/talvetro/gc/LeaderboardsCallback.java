package com.talvetro.gc;

import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

final class LeaderboardsCallback implements RequestCallback {
	private final AchievementManager manager;

	LeaderboardsCallback(AchievementManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onSuccess(Object result) {
		manager.put("leaderboards", result);
	}

	@Override
	public final void onFail(RequestError error) {
	}
}
