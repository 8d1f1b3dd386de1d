/*
 * Builds a dialog that Back cannot dismiss. It holds a centered question above a row with the
 * confirm button first and the cancel button second, and both labels come from DGCInternal's
 * strings. The buttons do nothing until setButtonListeners is called after construction.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gc.DGCInternal;

/**
 * Asks whether to leave the game. The two button listeners come from DGCInternal: cancel tells
 * the game false, confirm tells it true and ends the process.
 */
public final class ExitGameDialog extends Dialog {
	private Button cancelButton;
	private Button confirmButton;

	public ExitGameDialog(Context context) {
		super(context);
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView message = new TextView(context);
		message.setText("确定要退出游戏吗？");
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		layout.addView(buttons);
		confirmButton = new Button(context);
		confirmButton.setText(DGCInternal.getInstance().getString("BTN_SURE"));
		buttons.addView(confirmButton);
		cancelButton = new Button(context);
		cancelButton.setText(DGCInternal.getInstance().getString("CANCEL"));
		buttons.addView(cancelButton);
		setContentView(layout);
	}

	/**
	 * Takes cancel first and confirm second, the reverse of their order on screen; swapping the
	 * arguments swaps the actions.
	 */
	public void setButtonListeners(View.OnClickListener cancel, View.OnClickListener confirm) {
		cancelButton.setOnClickListener(cancel);
		confirmButton.setOnClickListener(confirm);
	}
}
