/*
 * Creates an account with one tap. It generates a nickname and password and shows both in the
 * form, switching the password field to plain text. It then registers them and hands the reply to
 * QuickRegisterCallback.
 */
package com.talvetro.gamecenter.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;

final class QuickRegisterClickListener implements android.view.View.OnClickListener {

	QuickRegisterClickListener(AccountDialog dialog, EditText user,
			EditText pass) {
		this.dialog = dialog;
		this.user = user;
		this.pass = pass;
	}

	public final void onClick(View view) {
		this.dialog.hideKeyboardAndRun();
		String userName = AccountDialog.generateNickname();
		String password = AccountDialog.generatePassword();
		this.user.setText(userName);
		// The plain text input class replaces any password input type, so the generated password
		// stays readable in the field.
		this.pass.setInputType(InputType.TYPE_CLASS_TEXT);
		this.pass.setText(password);
		// The "1" flag is passed to register unchanged; its meaning is defined by AccountApi.
		AccountApi.register(userName, password, "1", new QuickRegisterCallback(this, DGCInternal.getInstance(), password, userName));
	}

	/**
	 * This field is package-visible so the quick-register callbacks can reach the dialog.
	 */
	AccountDialog dialog;
	private final EditText user;
	private final EditText pass;
}
