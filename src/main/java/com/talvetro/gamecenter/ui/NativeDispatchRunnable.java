package com.talvetro.gamecenter.ui;

/**
 * When run, hands one stored message to the native object's dispatcher, so a dispatch can be
 * posted as a Runnable.
 */
final class NativeDispatchRunnable implements Runnable {

	NativeDispatchRunnable(NativeObject nativeObject,
			String message) {
		this.nativeObject = nativeObject;
		this.message = message;
	}

	public final void run() {
		nativeObject.dispatcher.dispatch(message);
	}

	private NativeObject nativeObject;
	private final String message;
}
