/*
 * On a product row click, starts the owning activity's native purchase of that product, then
 * reports an analytics event for a few fixed product ids.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.analytics.EventTracker;
import com.talvetro.gamecenter.bean.ProductInfo;

final class ProductClickListener implements View.OnClickListener {
	private PurchageActivity.Holder holder;
	private final ProductInfo product;
	
	ProductClickListener(PurchageActivity.Holder holder, ProductInfo product) {
		this.holder = holder;
		this.product = product;
	}
	
	@Override
	public final void onClick(View v) {
		holder.owner.nativePurcharseProduct(product.id);
		String eid = null;
		// product.id must be numeric, or parseInt throws after the purchase has started. Ids 7,
		// 31, 1001 and 26 send events 105, 106, 107 and 103; other ids send none.
		switch (Integer.parseInt(product.id)) {
			case 7:
				eid = "105";
				break;
			case 31:
				eid = "106";
				break;
			case 1001:
				eid = "107";
				break;
			case 26:
				eid = "103";
				break;
			default:
				break;
		}
		if (eid != null) {
			EventTracker.trackEvent(eid);
		}
	}

}
