package com.talvetro.lib.internal;

/**
 * The error type handed to a {@link RequestCallback}; the same code and message as ApiError.
 */
public class RequestError extends ApiError {
	/**
	 * Every error RequestExecutor returns is of this type, code -1 for local failures.
	 */
	public RequestError(int code, String message) {
		super(code, message);
	}
}
