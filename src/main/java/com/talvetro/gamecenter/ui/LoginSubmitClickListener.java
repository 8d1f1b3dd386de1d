/*
 * Handles the login button. It reads and trims the name and password, and rejects empty input with
 * a toast. Otherwise it hides the keyboard and logs in one of two ways. If the name equals the
 * last account OrderSaver holds and the password is exactly six asterisks, it reuses the stored
 * account through LoginNameCallback. Any other input sends a login request whose token reply goes
 * to TokenLoginCallback.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.internal.RequestFactory;

final class LoginSubmitClickListener implements android.view.View.OnClickListener {

	LoginSubmitClickListener(AccountDialog dialog, EditText user,
			EditText pass) {
		this.dialog = dialog;
		this.user = user;
		this.pass = pass;
	}

	public final void onClick(View v) {
		DGCInternal dgcInternal = this.dialog.sdk;
		String loginName = this.user.getText().toString().trim();
		String password = this.pass.getText().toString().trim();
		// Trimming happens first, so a field holding only whitespace counts as empty and shows the
		// empty-input toast.
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
			this.dialog.showToast(
					dgcInternal.getString("chat_login_failed_empty"));
			return;
		}
		this.dialog.hideKeyboardAndRun();
		// the masked password means the stored account is reused
		if (loginName.equals(OrderSaver
				.getInstance(dgcInternal.getContext()).getLastAccount()) && password.equals("******"))
			dgcInternal.loginWithStoredAccount(new LoginNameCallback(this, loginName, password));
		else {
			// The name and password typed by the user go to the request as login_name and
			// login_password.
			HttpRequest loginHttpRequest = RequestFactory.create(0);
			loginHttpRequest.addParameter("login_name", loginName);
			loginHttpRequest.addParameter("login_password", password);
			loginHttpRequest.setListener(new TokenLoginCallback(this, dgcInternal,
					loginName, password));
			loginHttpRequest.send();
		}
	}

	/**
	 * This field is package-visible so the follow-up callbacks can reach the dialog through this
	 * listener.
	 */
	AccountDialog dialog;
	private final EditText user;
	private final EditText pass;
}
