/*
 * Shows an alert that only its buttons can close. The positive button calls
 * ExitConfirmCallback.onConfirmExit and ExitCancelListener handles the negative one, each built
 * with this activity and DGCInternal.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talvetro.gc.DGCInternal;

/**
 * Asks whether to leave the game, finishes, then tells the game's DGC.ExitCallback.
 */
public class SkynetExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DGCInternal dgc = DGCInternal.getInstance(this);
		// Declared final so that the anonymous button listener can call it.
		final ExitConfirmCallback confirm = new ExitConfirmCallback(this, dgc);
		new AlertDialog.Builder(this).setMessage("确定要退出游戏吗？").setCancelable(false)
				.setPositiveButton(dgc.getString("BTN_SURE"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirm.onConfirmExit();
					}
				}).setNegativeButton(dgc.getString("CANCEL"), new ExitCancelListener(this, dgc)).show();
	}
}
