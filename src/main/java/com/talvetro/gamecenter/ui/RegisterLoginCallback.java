/*
 * Receives the outcome of the SDK login that runs after registration and forwards it to the
 * account dialog. On success it passes the new username and password as extras under login_account
 * and login_password.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class RegisterLoginCallback implements LibraryImpl.LoginListener {

    private RegisterCallback parent;

    private final String username;

    private final String password;

    RegisterLoginCallback(RegisterCallback parent, String username, String password) {
        this.parent = parent;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onLoginFailed(final ApiError error) {
        // parent.parent is the RegisterClickListener that started the registration.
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
