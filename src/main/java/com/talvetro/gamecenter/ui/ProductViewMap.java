/*
 * A map from Integer keys to product views whose clear first cancels the loader attached to each
 * view in the activity's productViews, then empties the map.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import java.util.Iterator;

final class ProductViewMap extends java.util.HashMap<Integer, View> {

	private SkynetProductActivity activity;
	
	ProductViewMap(SkynetProductActivity activity) {
		this.activity = activity;
	}

    public final void clear() {
        Iterator iterator = activity.productViews.values().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            View view = (View) iterator.next();
            SkynetProductActivity.ViewHolder holder = (SkynetProductActivity.ViewHolder) view.getTag();
            if (holder.loader != null) {
                // The position is reset to -1, and the holder drops its reference, so the view
                // keeps no link to the cancelled loader.
                holder.loader.position = -1;
                holder.loader.cancel();
                holder.loader = null;
            }
        } while (true);
        super.clear();
    }
}
