/*
 * Handles the cancel choice of the exit dialog: it closes the exit activity and passes the cancel
 * on to the exit callback, if one is registered.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gc.DGCInternal;

final class ExitCancelListener implements DialogInterface.OnClickListener {

    private SkynetExitActivity activity;

    private final DGCInternal dgc;

    ExitCancelListener(SkynetExitActivity activity, DGCInternal dgc){
    	this.activity = activity;
    	this.dgc = dgc;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Finishing comes first, so the activity closes even when no exit callback is set.
        activity.finish();
        DGC.ExitCallback exitCallback = dgc.getExitCallback();
        if (exitCallback != null) {
            exitCallback.onCancelExit();
        }
    }
}
