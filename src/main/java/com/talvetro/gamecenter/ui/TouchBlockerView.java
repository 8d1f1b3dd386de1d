/*
 * A translucent black overlay, alpha 122 of 255, that consumes every touch so views beneath it
 * receive none.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class TouchBlockerView extends View {
    public TouchBlockerView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(122, 0, 0, 0));
    }

    private TouchBlockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(122, 0, 0, 0));
    }

    /**
     * Returning true claims the gesture, so the rest of its events come here too.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
