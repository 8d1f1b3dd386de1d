package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.RequestCallback;

public class ConfigTask {
	/** onFinished follows onSuccess once the fetched settings are kept. */
	public interface ConfigCallback extends RequestCallback {
		void onFinished();
	}
}
