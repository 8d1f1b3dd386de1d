/*
 * Handles the reply to a registration. On success it sets and saves the returned token and secret,
 * marks the SDK logged in and starts the SDK login, whose outcome RegisterLoginCallback reports
 * with the credentials. On failure it reports the error to the account dialog.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class RegisterCallback implements HttpCallback {

    /**
     * Package-visible so RegisterLoginCallback can reach the dialog through parent.parent.
     */
    final RegisterClickListener parent;

    private final DGCInternal sdk;

    private final String username;

    private final String password;

    RegisterCallback(RegisterClickListener parent, DGCInternal sdk, String username,
            String password) {
        this.parent = parent;
        this.sdk = sdk;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterResult r = (RegisterResult) result;

        sdk.setAccessToken(r.token);
        sdk.setAccessTokenSecret(r.tokenSecret);

        sdk.setLoggedIn(true);
        sdk.saveAccessToken(r.token, r.tokenSecret);
        sdk.login(new RegisterLoginCallback(this, username, password),
                true, false);
    }

    @Override
    public void onFail(ApiError error) {
        parent.dialog.onLoginFailed(error);
    }
}
