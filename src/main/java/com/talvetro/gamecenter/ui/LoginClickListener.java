/*
 * Reads the username and password fields on each click. If either is blank after trimming, it
 * shows a toast and sends nothing. Otherwise it shows the loading overlay and sends a login
 * request with the app id, the literal "1" and the device id, and the reply goes to LoginCallback.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;

final class LoginClickListener implements View.OnClickListener {

    /**
     * Package-visible so LoginCallback and LoginResultCallback can reach the dialog.
     */
    AccountDialog dialog;

    private final EditText usernameInput;

    private final EditText passwordInput;

    LoginClickListener(AccountDialog dialog, EditText username, EditText password) {
        this.dialog = dialog;
        this.usernameInput = username;
        this.passwordInput = password;
    }

    @Override
    public final void onClick(View v) {
        DGCInternal sdk = dialog.sdk;

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Because the input is trimmed first, a field holding only spaces counts as empty and
        // blocks the request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            dialog.showToast(sdk.getString("chat_login_failed_empty"));
            return;
        }

        dialog.showLoading();

        AccountApi.login(sdk.getAppId(), "1",
                username, password, sdk.getDeviceId(),
                new LoginCallback(this, sdk, username, password));
    }
}
