package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class QuickRegisterLoginCallback implements LibraryImpl.LoginListener {

    QuickRegisterLoginCallback(QuickRegisterCallback registerCallback,
            DGCInternal dgcInternal, String password, String userName) {
        this.registerCallback = registerCallback;
        this.dgcInternal = dgcInternal;
        this.password = password;
        this.userName = userName;
    }

    @Override
    public final void onLoginSuccess(ResourceResult r) {
        // AuthResultCallback decrypts this value with getCipher for its comparison, so both sides
        // rely on the same cipher.
        String encryptedPassword = this.dgcInternal.getCipher().encrypt(this.password);
        this.dgcInternal.putPreference("automatically_generated_user_pwd",
                encryptedPassword);
        // The stored nickname comes from the server player, while the map sent on carries the
        // local userName; if they differ, the check in AuthResultCallback drops the saved
        // account.
        this.dgcInternal.putPreference("automatically_generated_user_nickname",
                r.player.nickname);
        Player player = r.player;
        // OrderSaver is the same store whose getLastAccount LoginSubmitClickListener checks before
        // allowing the masked-password login.
        OrderSaver.getInstance(this.dgcInternal.getContext()).saveAccount(
                player.id, player.nickname);
        HashMap hashMap = new HashMap();
        hashMap.put("login_account", this.userName);
        hashMap.put("login_password", this.password);
        this.registerCallback.registerListener.dialog.onLoginSuccess(r, hashMap);
    }

    @Override
    public final void onLoginFailed(ApiError e) {
        this.registerCallback.registerListener.dialog.postDismiss();
        this.registerCallback.registerListener.dialog.showToast(
                (new StringBuilder(String.valueOf(this.dgcInternal
                        .getString("chat_quickly_login_failed"))))
                        .append(", ").append(this.dgcInternal.getErrorMessage(e)).toString());
    }

    private QuickRegisterCallback registerCallback;
    private final DGCInternal dgcInternal;
    private final String password;
    private final String userName;
}
