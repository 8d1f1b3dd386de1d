/*
 * Receives a background call's outcome on the main thread: the parsed result or an ApiError.
 */
package com.talvetro.lib.internal;

public interface HttpCallback {
	void onSuccess(Object result);

	void onFail(ApiError error);
}
