/*
 * Receives the outcome of the SDK login that runs after an account login and forwards it to the
 * account dialog. On success it passes the username and password as extras under the keys
 * login_account and login_password.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class LoginResultCallback implements LibraryImpl.LoginListener {

    private LoginCallback parent;

    private final String username;

    private final String password;

    LoginResultCallback(LoginCallback parent, String username, String password) {
        this.parent = parent;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onLoginFailed(final ApiError error) {
        // parent.parent is the LoginClickListener that started this chain.
        parent.parent.dialog.onLoginFailed(error);
    }

    @Override
    public void onLoginSuccess(ResourceResult result) {
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("login_account", username);
        extras.put("login_password", password);

        parent.parent.dialog.onLoginSuccess(result, extras);
    }
}
