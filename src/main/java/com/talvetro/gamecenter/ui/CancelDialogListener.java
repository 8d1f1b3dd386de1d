/*
 * Answers a pending JavaScript confirm with cancel when the dialog button it is set on is pressed,
 * then dismisses that dialog.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    private WebProgressChromeClient parent;

    private final JsResult result;

    CancelDialogListener(WebProgressChromeClient parent, JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling makes the page's confirm() call return false.
        result.cancel();
        dialog.dismiss();
    }

}
