package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button drawn with one image when idle and another while pressed.
 */
public class ActionButton extends Button {

	public ActionButton(Context context) {
		super(context);
	}

	/**
	 * Pressed must be added first: the first matching state wins, and the empty state set matches
	 * every state.
	 */
	public void setStateDrawables(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		setBackgroundDrawable(states);
	}
}
