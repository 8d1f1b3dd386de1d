// Stand-in for the China Mobile billing SDK's billing view: an empty view.
package cn.emagsoftware.gamebilling.view;

import android.content.Context;
import android.view.View;

public class BillingView extends View {

	public BillingView(Context context) {
		super(context);
	}
}
