/*
 * Handles the server reply to an account login. On success it stores the returned token and
 * secret, marks the SDK logged in and starts the SDK login, whose outcome LoginResultCallback
 * reports to the dialog. On failure it reports the error to the account dialog at once.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class LoginCallback implements HttpCallback {

    /**
     * Package-visible so LoginResultCallback can reach the dialog through parent.parent.
     */
    final LoginClickListener parent;

    private final DGCInternal sdk;

    private final String username;

    private final String password;

    LoginCallback(LoginClickListener parent, DGCInternal sdk, String username,
            String password) {
        this.parent = parent;
        this.sdk = sdk;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;

        DGCInternal sdk = DGCInternal.getInstance();
        sdk.setAccessToken(loginResult.token);
        sdk.setAccessTokenSecret(loginResult.tokenSecret);

        this.sdk.setLoggedIn(true);
        this.sdk.saveAccessToken(loginResult.token, loginResult.tokenSecret);
        this.sdk.login(new LoginResultCallback(this, username, password), true,
                false);
    }

    @Override
    public void onFail(ApiError error) {
        parent.dialog.onLoginFailed(error);
    }
}
