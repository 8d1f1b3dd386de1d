/*
 * Sends the account dialog back to its login page on each click of the view it is attached to.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private AccountDialog dialog;

    CloseClickListener(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.showLoginPage();
    }

}
