/*
 * Handles the reply to a quick login. On success it sets and saves the returned token and secret,
 * marks the SDK logged in and starts the SDK login with QuickLoginResultCallback. On failure it
 * reports the error to the account dialog.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class QuickLoginCallback implements HttpCallback {

    /**
     * Package-visible so QuickLoginResultCallback can reach the dialog through parent.parent.
     */
    final QuickLoginClickListener parent;

    private final DGCInternal sdk;

    QuickLoginCallback(QuickLoginClickListener parent, DGCInternal sdk) {
        this.parent = parent;
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;

        this.sdk.setAccessToken(loginResult.token);
        this.sdk.setAccessTokenSecret(loginResult.tokenSecret);

        this.sdk.setLoggedIn(true);
        this.sdk.saveAccessToken(loginResult.token, loginResult.tokenSecret);
        this.sdk.login(new QuickLoginResultCallback(this), true, false);
    }

    @Override
    public void onFail(ApiError error) {
        parent.dialog.onLoginFailed(error);
    }
}
