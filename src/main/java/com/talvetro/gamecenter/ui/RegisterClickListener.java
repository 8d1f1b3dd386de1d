/*
 * Validates the registration form on click. If every check passes, it shows the loading overlay
 * and sends a register request whose reply goes to RegisterCallback. Each failed check shows its
 * own toast and sends nothing.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;

final class RegisterClickListener implements View.OnClickListener {

    AccountDialog dialog;

    private final EditText usernameInput;

    private final EditText passwordInput;

    private final EditText confirmInput;

    RegisterClickListener(AccountDialog dialog, EditText username,
            EditText password, EditText confirm) {
        this.dialog = dialog;
        this.usernameInput = username;
        this.passwordInput = password;
        this.confirmInput = confirm;
    }

    @Override
    public final void onClick(View v) {
        DGCInternal sdk = DGCInternal.getInstance();

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();
        // The checks run in order, so a blank field is reported before a bad username, and a
        // password mismatch before the 6 to 32 character length rule.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            dialog.showToast(sdk.getString("chat_login_failed_empty"));
        } else if (!username.matches("[a-zA-Z][a-zA-Z0-9]{5,31}")) {
            // The username must start with a letter and be 6 to 32 letters or digits long. For
            // example, "a12345" passes, while "1abcde" and "abc" fail.
            dialog.showToast(sdk.getString("chat_register_username_invalid"));
        } else if (!password.equals(confirm)) {
            dialog.showToast(sdk.getString("chat_register_password_not_equal"));
        } else if (password.length() < 6
                || password.length() > 32) {
            dialog.showToast(sdk.getString("chat_register_password_invalid"));
        } else {
            dialog.showLoading();

            AccountApi.register(username, password, null,
                    new RegisterCallback(this, sdk, username, password));
        }
    }
}
