/*
 * Builds the form in code: a title bar with a back button, a text box at least five lines tall and
 * a submit button that starts disabled. FeedbackClickListener receives the text box, while
 * FeedbackTextWatcher receives only the activity.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gc.DGCInternal;

/**
 * Feedback form: the submit button (id 810) is enabled from 5 characters on.
 */
public class SkynetFeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("意见反馈");
		title.setTextSize(20);
		// Zero width with a weight of 1 lets the title fill the row, which pushes the back button
		// to the right end.
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(this);
		close.setText(DGCInternal.getInstance(this).getString("BACK"));
		close.setOnClickListener(new FeedbackCloseListener(this));
		titleBar.addView(close);
		layout.addView(titleBar);

		EditText edit = new EditText(this);
		edit.setHint("请输入您的意见（至少5个字）");
		edit.setGravity(Gravity.TOP);
		edit.setMinLines(5);
		layout.addView(edit);

		Button submit = new Button(this);
		submit.setId(810);
		submit.setText("提交");
		submit.setEnabled(false);
		submit.setOnClickListener(new FeedbackClickListener(this, edit));
		layout.addView(submit);

		setContentView(layout);
		// The watcher is attached after setContentView, once the submit button is part of the
		// activity's layout.
		edit.addTextChangedListener(new FeedbackTextWatcher(this));
	}
}
