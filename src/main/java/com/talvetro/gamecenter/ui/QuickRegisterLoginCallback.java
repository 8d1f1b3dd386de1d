package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

/**
 * On login success it saves the generated account so page 1 can recognise it later: the password
 * is stored encrypted, the nickname is stored as given by the server.
 */
final class QuickRegisterLoginCallback implements LibraryImpl.LoginListener {

    QuickRegisterLoginCallback(QuickRegisterCallback quickResultCallback,
            DGCInternal dgcInternal, String pwDefined, String userName) {
        this.quickResultCallback = quickResultCallback;
        this.dgcInternal = dgcInternal;
        this.pwDefined = pwDefined;
        this.userName = userName;
    }

    @Override
    public final void onLoginSuccess(ResourceResult r) {
        String pwDefined_encrypted = this.dgcInternal.getCipher().encrypt(this.pwDefined);
        this.dgcInternal.putPreference("automatically_generated_user_pwd",
                pwDefined_encrypted);
        // The stored nickname comes from the server player, while the map sent on carries the
        // local userName; if they differ, the check in AuthResultCallback drops the saved
        // account.
        this.dgcInternal.putPreference("automatically_generated_user_nickname",
                r.player.nickname);
        Player player = r.player;
        OrderSaver.getInstance(this.dgcInternal.getContext()).saveAccount(
                player.id, player.nickname);
        HashMap hashMap = new HashMap();
        hashMap.put("login_account", this.userName);
        hashMap.put("login_password", this.pwDefined);
        this.quickResultCallback.quickLoginListener.dialog.onLoginSuccess(r, hashMap);
    }

    @Override
    public final void onLoginFailed(ApiError e) {
        // The overlay is dismissed on failure too, so the dialog is not left locked.
        this.quickResultCallback.quickLoginListener.dialog.postDismiss();
        this.quickResultCallback.quickLoginListener.dialog.showToast(
                (new StringBuilder(String.valueOf(this.dgcInternal
                        .getString("chat_quickly_login_failed"))))
                        .append(", ").append(this.dgcInternal.getErrorMessage(e)).toString());
    }

    private QuickRegisterCallback quickResultCallback;
    private final DGCInternal dgcInternal;
    private final String pwDefined;
    private final String userName;
}
