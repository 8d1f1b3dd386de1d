/*
 * Handles the reply to a password update. On success it shows a toast and refreshes auth for the
 * current player on the dialog's channel, and PasswordRefreshCallback closes the dialog and
 * reports the login. On failure it calls postDismiss and shows a toast with the SDK's error
 * message.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class PasswordUpdateCallback implements HttpCallback {

    final AccountUpdateClickListener form;

    private final DGCInternal sdk;

    PasswordUpdateCallback(AccountUpdateClickListener form, DGCInternal sdk) {
        this.form = form;
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(Object result) {
        form.dialog.showToast("更新密码成功");

        Player player = sdk.getCurrentPlayer();
        AccountApi.refreshAuth(player.id, form.dialog.channel,
                new PasswordRefreshCallback(this, player, sdk));
    }

    @Override
    public void onFail(ApiError error) {
        form.dialog.postDismiss();
        form.dialog.showToast("更新密码失败, " + sdk.getErrorMessage(error));
    }
}
