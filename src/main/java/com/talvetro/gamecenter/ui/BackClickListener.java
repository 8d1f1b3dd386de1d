/*
 * Handles a click on its view by switching the account dialog back to its login page.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private AccountDialog dialog;

    BackClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.showLoginPage();
    }
}
