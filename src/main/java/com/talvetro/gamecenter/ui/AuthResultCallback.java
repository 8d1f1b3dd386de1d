package com.talvetro.gamecenter.ui;

import android.util.Log;

import com.talvetro.gamecenter.bean.AuthResult;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

import java.util.HashMap;

final class AuthResultCallback implements HttpCallback {

    AuthResultCallback(AccountDialog dialog, HashMap params,
            DGCInternal dgcInternal, Player player) {
        this.dialog = dialog;
        this.params = params;
        this.dgcInternal = dgcInternal;
        this.player = player;
    }

    @Override
    public final void onFail(ApiError e) {
        this.dialog.postDismiss();
        this.dialog.showToast(
                (new StringBuilder(String.valueOf(this.dgcInternal
                        .getString("chat_login_fail")))).append(", ")
                        .append(this.dgcInternal.getErrorMessage(e)).toString());
    }

    @Override
    public final void onSuccess(Object result) {
        AuthResult loginResult = null;
        this.dialog.postDismiss();
        this.dialog.dismiss();
        if (SdkConfig.debugMode)
            Log.i("LoginDialog", "Open id & session id are got.");
        // params is null when the login carried no typed credentials. Both values may then be
        // null, and a null value never counts as a mismatch.
        String playerUserName = this.params != null ? (String) this.params
                .get("login_account") : null;
        String localPlayerPassword = this.params != null ? (String) this.params
                .get("login_password") : null;
        if (this.dialog.currentPage == 1) {
            String storedNickname = this.dgcInternal
                    .getPreference("automatically_generated_user_nickname");
            String encryptedPassword = this.dgcInternal
                    .getPreference("automatically_generated_user_pwd");
            String storedPassword = this.dgcInternal.getCipher().decrypt(
                    encryptedPassword);
            // Example: with stored nickname "ab", submitting "ab" and the decrypted stored
            // password keeps both entries, while submitting "ac" removes both.
            if (playerUserName != null
                    && !playerUserName.equals(storedNickname)
                    || localPlayerPassword != null
                    && !localPlayerPassword.equals(storedPassword)) {
                this.dgcInternal.removePreference("automatically_generated_user_nickname");
                this.dgcInternal.removePreference("automatically_generated_user_pwd");
            }
        } else {
            this.dgcInternal.removePreference("automatically_generated_user_nickname");
            this.dgcInternal.removePreference("automatically_generated_user_pwd");
        }
        loginResult = (AuthResult) result;
        // The listener is optional. With none set, the result is dropped after the dialog closes.
        if (this.dialog.listener != null)
            this.dialog.listener
                    .onLogin(this.player,
                            this.dgcInternal.getAppId(),
                            loginResult.openId,
                            loginResult.sessionId);
    }

    private AccountDialog dialog;
    private final HashMap params;
    private final DGCInternal dgcInternal;
    private final Player player;
}
