package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class NicknameUpdateCallback implements HttpCallback {

    /**
     * Package-visible so AccountRefreshCallback can reach the dialog.
     */
    final AccountUpdateClickListener form;

    private final DGCInternal sdk;

    private final String nickname;

    NicknameUpdateCallback(AccountUpdateClickListener form, DGCInternal sdk,
            String nickname) {
        this.form = form;
        this.sdk = sdk;
        this.nickname = nickname;
    }

    @Override
    public void onSuccess(Object result) {
        form.dialog.showToast("更新帐户成功");
        Player player = sdk.getCurrentPlayer();
        player.nickname = nickname;
        player.hasPassword = true;
        String pid = player.id;
        OrderSaver.getInstance(sdk.getContext()).saveNickname(pid, nickname);
        sdk.removePreference("automatically_generated_user_nickname");
        sdk.removePreference("automatically_generated_user_pwd");

        AccountApi.refreshAuth(pid, form.dialog.channel,
                new AccountRefreshCallback(this, player, sdk));
    }

    @Override
    public void onFail(ApiError error) {
        // On failure no auth refresh is made. postDismiss runs, and the toast adds the SDK's
        // message for the error.
        form.dialog.postDismiss();
        form.dialog.showToast("更新帐户信息失败, " + sdk.getErrorMessage(error));
    }
}
