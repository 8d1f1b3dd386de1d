/*
 * Answers a pending JavaScript confirm with OK when the dialog button it is set on is pressed,
 * then dismisses that dialog.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    private WebProgressChromeClient parent;

    private final JsResult result;

    ConfirmDialogListener(WebProgressChromeClient parent, JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming makes the page's confirm() call return true.
        result.confirm();
        dialog.dismiss();
    }

}
