/*
 * Cancels a pending JavaScript confirm when its dialog is cancelled, such as by the back key, so
 * the page still gets an answer.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelOnDismissListener implements DialogInterface.OnCancelListener {

    private WebProgressChromeClient parent;

    private final JsResult result;

    CancelOnDismissListener(WebProgressChromeClient parent, JsResult result) {
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The page's confirm() call then returns false.
        result.cancel();
        dialog.dismiss();
    }
}
