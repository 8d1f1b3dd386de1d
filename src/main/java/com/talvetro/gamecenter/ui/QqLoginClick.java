package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.config.assets.AssetConfig;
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
        dialog.url = info.qqLoginUrl;
        // The URL and the Back handler are set first, so both are in place when showQqLoginPage
        // runs last.
        dialog.backHandler = dialog.new LoginPageBack();
        dialog.showQqLoginPage();
    }
}
