package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.config.assets.AssetConfig;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.SocialLoginInfo;

/**
 * Opens the QQ login page at the address from assets/social_login.txt; Back returns to the login
 * page.
 */
final class QqLoginClick implements View.OnClickListener {

    private AccountDialog dialog;

    QqLoginClick(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        SocialLoginInfo info = new AssetConfig(dialog.getContext()).getSocialLogin();
        // Without the settings file there is no page to load.
        if (info == null) {
            dialog.showToast(dialog.sdk.getString("chat_service_error"));
            return;
        }
        dialog.url = info.qqLoginUrl;
        // LoginWebViewClient loads the Tencent callback at this address.
        SdkConfig.socialLoginCallbackUrl = info.callbackUrl;
        dialog.backHandler = dialog.new LoginPageBack();
        dialog.showQqLoginPage();
    }
}
