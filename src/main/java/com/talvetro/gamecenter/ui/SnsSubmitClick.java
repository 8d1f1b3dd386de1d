/*
 * Turns a submit tap in the account dialog into a channel login. The two fields are trimmed and
 * checked, the keyboard is hidden, and a token request carrying name, password and the fixed
 * channel is sent with this object as its listener. The answer comes back through the token
 * callbacks. They pass either the token pair to the dialog's login or the error to its failure
 * handler, so the dialog alone acts on the outcome.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.RequestFactory;

/**
 * Logs in with a Sina or Renren account: the token request carries the channel ("sina",
 * "renren"), and the pair it returns goes to the dialog's login.
 */
final class SnsSubmitClick implements View.OnClickListener, HttpRequest.TokenListener {

    /**
     * Supplies the SDK, the toast and keyboard helpers and both outcome handlers; the callbacks
     * still use it after send has returned.
     */
    private AccountDialog dialog;

    private final EditText user;

    private final EditText pass;

    /**
     * Sent unchanged as the channel parameter and fixed per instance, so one listener serves one
     * channel.
     */
    private final String channel;

    SnsSubmitClick(AccountDialog dialog, EditText user, EditText pass, String channel) {
        this.dialog = dialog;
        this.user = user;
        this.pass = pass;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        DGCInternal sdk = dialog.sdk;
        // Both values are trimmed, so a field of only spaces counts as empty and surrounding
        // spaces never reach the server.
        String loginName = user.getText().toString().trim();
        String password = pass.getText().toString().trim();
        // Either empty field stops here with a toast and no request is built; e.g. name "a" with
        // password "  " fails.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            dialog.showToast(sdk.getString("chat_login_failed_empty"));
            return;
        }
        dialog.hideKeyboardAndRun();
        HttpRequest request = RequestFactory.create(0);
        request.addParameter("login_name", loginName);
        request.addParameter("login_password", password);
        request.addParameter("channel", channel);
        // The listener is set before send, since this object must receive the token pair or the
        // error.
        request.setListener(this);
        request.send();
    }

    @Override
    public final void onTokenReceived(String token, String tokenSecret) {
        dialog.login(token, tokenSecret);
    }

    @Override
    public final void onTokenFailed(ApiError e) {
        dialog.onLoginFailed(e);
    }
}
