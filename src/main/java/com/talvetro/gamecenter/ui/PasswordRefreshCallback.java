package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.AuthResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

/**
 * Receives the auth refresh after a password change. It closes the dialog and reports the login
 * with the open id and session id.
 */
final class PasswordRefreshCallback implements HttpCallback{

    private PasswordUpdateCallback parent;

    private final DGCInternal sdk;

    private final Player player;

    PasswordRefreshCallback(PasswordUpdateCallback parent, Player player,
            DGCInternal sdk) {
        this.parent = parent;
        this.player = player;
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(Object result) {
        parent.form.dialog.postDismiss();
        parent.form.dialog.dismiss();

        AuthResult authResult = (AuthResult) result;

        // The listener is optional. Without one the dialog only closes.
        if (parent.form.dialog.listener != null) {
            parent.form.dialog.listener.onLogin(player, sdk.getAppId(),
                    authResult.openId, authResult.sessionId);
        }
    }

    @Override
    public void onFail(ApiError error) {
        parent.form.dialog.postDismiss();
    }
}
