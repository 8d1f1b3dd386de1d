/*
 * Switches the account dialog back to its login page each time the view it is attached to is
 * clicked.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private AccountDialog dialog;

    DismissClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.showLoginPage();
    }
}
