/*
 * Submits the typed feedback when its view is clicked. It builds a form from the text box, the
 * current player and game and the SDK version, shows a cancellable progress dialog, and posts the
 * form to the feedback endpoint. The result goes to FeedbackResponseCallback, which shares this
 * listener's activity. Cancelling the progress dialog finishes that activity through
 * FeedbackCancelListener.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.GameInfo;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;

final class FeedbackClickListener implements android.view.View.OnClickListener {

	private final EditText inputText;
	
	/**
	 * Package-visible so the cancel and response callbacks can finish this activity.
	 */
	SkynetFeedbackActivity activity;
	
	FeedbackClickListener(SkynetFeedbackActivity activity, EditText inputText){
		this.activity = activity;
		this.inputText = inputText;
	}

	public final void onClick(View view) {
		final DGCInternal dgc = DGCInternal.getInstance(activity);
		final Player player = dgc.getCurrentPlayer();
		final GameInfo gameInfo = dgc.getCurrentGame();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		map.put("desc", inputText.getText().toString());
		map.put("email", "");
		// A missing player or game is sent as an empty string, so the key is never left out of the
		// form.
		map.put("player_id", (player != null) ? player.id : "");
		map.put("game_id", gameInfo != null ? gameInfo.id : "");
		map.put("sdk_version", SdkConfig.SDK_VERSION);
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在提交您的反馈...");
		// The cancel listener only finishes the activity; nothing here cancels the request, whose
		// callback is wired below.
		progressDialog.setOnCancelListener(new FeedbackCancelListener(this));
		progressDialog.show();
		HttpClient.request("POST", "feedback/create", map,
				4353, -1,
				new FeedbackResponseCallback(this, progressDialog, dgc));
	}
}
