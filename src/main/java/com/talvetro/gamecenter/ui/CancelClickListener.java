/*
 * Returns the account dialog to its login page whenever the view this listener is attached to is
 * clicked.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private AccountDialog dialog;

    CancelClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.showLoginPage();
    }

}
