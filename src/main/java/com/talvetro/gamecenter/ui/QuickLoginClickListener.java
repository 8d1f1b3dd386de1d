/*
 * Reads the username and password fields on click. If either is blank after trimming, it shows a
 * toast and sends nothing. Otherwise it shows the loading overlay and sends a login request with
 * the app id, the literal "2" and the device id, and the reply goes to QuickLoginCallback.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;

final class QuickLoginClickListener implements View.OnClickListener {

    /**
     * Package-visible so QuickLoginCallback and QuickLoginResultCallback can reach the dialog.
     */
    AccountDialog dialog;

    private final EditText usernameInput;

    private final EditText passwordInput;

    QuickLoginClickListener(AccountDialog dialog, EditText username,
            EditText password) {
        this.dialog = dialog;
        this.usernameInput = username;
        this.passwordInput = password;
    }

    @Override
    public final void onClick(View v) {
        DGCInternal sdk = dialog.sdk;

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Trimming first means a field of only spaces counts as empty.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            dialog.showToast(sdk.getString("chat_login_failed_empty"));
            return;
        }

        dialog.showLoading();
        AccountApi.login(sdk.getAppId(),
                "2", username, password,
                sdk.getDeviceId(), new QuickLoginCallback(this, sdk));
    }

}
