/*
 * The RequestError-typed counterpart of HttpCallback, adapted by HttpClient's second request
 * overload.
 */
package com.talvetro.lib.internal;

public interface RequestCallback {
	void onSuccess(Object result);

	void onFail(RequestError error);
}
