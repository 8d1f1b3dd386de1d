/*
 * Receives the billing library's exit decision. For both confirm and cancel it finishes the exit
 * activity, then forwards the same decision to the registered exit callback.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gc.DGCInternal;

final class ExitConfirmCallback implements GameInterface.GameExitCallback {

    private SkynetExitActivity activity;

    private final DGCInternal dgc;

    ExitConfirmCallback(SkynetExitActivity activity, DGCInternal dgc) {
        this.activity = activity;
        this.dgc = dgc;
    }

    public final void onConfirmExit() {
        Log.e("tts", "confirm");
        activity.finish();
        // The callback is fetched at call time, so one registered after this object was built is
        // still used; null means nobody is told.
        DGC.ExitCallback exitCallback = dgc.getExitCallback();
        if (exitCallback != null) {
            exitCallback.onConfirmExit();
        }
    }

    public final void onCancelExit() {
        Log.e("tts", "cancel");
        activity.finish();
        DGC.ExitCallback exitCallback = dgc.getExitCallback();
        if (exitCallback != null) {
            exitCallback.onCancelExit();
        }
    }
}
