/*
 * Updates a progress label as a web page loads and shows JavaScript confirm() prompts as native
 * alert dialogs. The label text is progressFormat filled with the percentage, and the label is
 * hidden once progress reaches 100. Each confirm dialog gets three listeners that share the same
 * JsResult, so OK, Cancel and cancelling the dialog each answer the page.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gc.DGCInternal;

final class WebProgressChromeClient extends WebChromeClient {

    private AccountDialog dialog;

    private final TextView progressText;

    private final String progressFormat;

    private final DGCInternal sdk;

    WebProgressChromeClient(AccountDialog dialog, TextView progressText,
            String progressFormat, DGCInternal sdk) {
        this.dialog = dialog;
        this.progressText = progressText;
        this.progressFormat = progressFormat;
        this.sdk = sdk;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        try {
            // progress is passed as a string such as "45%", so the format needs a %s slot. For
            // example, "Loading %s" with 45 gives "Loading 45%".
            progressText.setText(
                    String.format(progressFormat, progress + "%"));
        } catch (Exception e) {
            if (SdkConfig.debugMode) {
                e.printStackTrace();
            }
            // If the format cannot be applied, the label falls back to the bare percentage.
            progressText.setText(progress + "%");
        }
        if (progress >= 100) {
            progressText.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public final boolean onJsConfirm(WebView view,
            String url, String message, JsResult result) {

        String title = sdk.getString("chat_tips");
        // The dialog is built on the account dialog's activity, because an AlertDialog needs an
        // Activity context to show.
        new AlertDialog.Builder(dialog.activity).setTitle(title).setMessage(message)
                .setPositiveButton(sdk.getString("chat_btn_sure"), new ConfirmDialogListener(this, result))
                .setNegativeButton(sdk.getString("chat_cancel"), new CancelDialogListener(this, result))
                .setOnCancelListener(new CancelOnDismissListener(this, result))
                .show();

        // the JsResult is answered by the dialog's listeners
        return true;
    }

}
