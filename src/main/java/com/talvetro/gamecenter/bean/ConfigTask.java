package com.talvetro.gamecenter.bean;

import com.talvetro.lib.internal.RequestCallback;

/**
 * Only a holder for ConfigCallback. It has no state of its own.
 */
public class ConfigTask {
	/** onFinished follows onSuccess: the fetch is done. */
	public interface ConfigCallback extends RequestCallback {
		void onFinished();
	}
}
