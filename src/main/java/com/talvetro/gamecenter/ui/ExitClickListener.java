/*
 * Handles a click on its view by returning the account dialog to its login page.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {

    private AccountDialog dialog;

    ExitClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.showLoginPage();
    }
}
