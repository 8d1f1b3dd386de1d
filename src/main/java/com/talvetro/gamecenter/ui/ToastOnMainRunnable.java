package com.talvetro.gamecenter.ui;

import android.widget.Toast;

import com.talvetro.gc.DGCInternal;

/**
 * Shows a short toast; posted by AccountDialog.showToast when called off the main thread.
 */
final class ToastOnMainRunnable implements Runnable {

    private AccountDialog dialog;

    private final DGCInternal sdk;

    private final String msg;

    ToastOnMainRunnable(AccountDialog dialog, DGCInternal sdk, String msg) {
        this.dialog = dialog;
        this.sdk = sdk;
        this.msg = msg;
    }

    @Override
    public final void run() {
        // 0 is Toast.LENGTH_SHORT. The SDK's application context is used, so the toast does not
        // depend on the dialog's window.
        Toast.makeText(sdk.getContext(), msg, 0).show();
    }
}
