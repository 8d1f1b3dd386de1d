/*
 * Shows a dimming overlay with a centered spinner over the account dialog's root layout and makes
 * the dialog non-cancelable. The overlay is built once and kept in dialog.frame, so later runs
 * only bring it to the front and show it.
 */
package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class ShowLoadingRunnable implements Runnable {

    private AccountDialog dialog;

    ShowLoadingRunnable(AccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // After this, back presses no longer cancel the dialog.
        dialog.setCancelable(false);

        // drawing the loading circle
        if (dialog.frame == null) {
            dialog.frame = new FrameLayout(dialog.activity);
            // Making the overlay clickable means it takes touches instead of letting them reach
            // the form beneath.
            dialog.frame.setClickable(true);
            // 0x99000000 is black with alpha 0x99 (153 of 255), which is about 60% opaque.
            dialog.frame.setBackgroundColor(0x99000000);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.rootLayout.addView(dialog.frame, p);

            ProgressBar bar = new ProgressBar(dialog.activity);
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            barParams.gravity = Gravity.CENTER;
            dialog.frame.addView(bar, barParams);
        }

        // Views added to rootLayout after the overlay would otherwise draw above it.
        dialog.frame.bringToFront();
        dialog.frame.setVisibility(View.VISIBLE);
    }

}
