/*
 * Forwards the outcome of the SDK login after a quick login to the account dialog. On success it
 * passes null extras, unlike the login and register paths, which pass the credentials.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

final class QuickLoginResultCallback implements LibraryImpl.LoginListener {

    private QuickLoginCallback parent;

    QuickLoginResultCallback(QuickLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onLoginFailed(final ApiError error) {
        parent.parent.dialog.onLoginFailed(error);
    }

    @Override
    public void onLoginSuccess(final ResourceResult result) {
        parent.parent.dialog.onLoginSuccess(result, null);
    }
}
