package com.talvetro.lib.internal;

/**
 * An error answered by the game-center server (its code and message), or -1 when the call itself
 * failed.
 */
public class ApiError {
	/**
	 * RequestExecutor never returns code 0 here, since it treats 0 as success.
	 */
	public int code;
	public String message;

	public ApiError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
