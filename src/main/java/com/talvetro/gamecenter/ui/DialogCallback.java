/*
 * Hooks a dialog host implements for show, hide and reset events.
 */
package com.talvetro.gamecenter.ui;

public interface DialogCallback {
    void onShow();

    void onHide();

    void onReset();
}
