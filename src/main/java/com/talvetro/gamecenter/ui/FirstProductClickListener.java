/*
 * When tapped, buys the first product in the activity's item list by passing its id to
 * nativePurcharseProduct. The list must hold at least one item, or get(0) throws.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.gamecenter.bean.ProductInfo;

final class FirstProductClickListener implements android.view.View.OnClickListener {

	FirstProductClickListener(PurchageActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		ProductInfo productInfo = (ProductInfo) activity.items.get(0);
		activity.nativePurcharseProduct(productInfo.id);
	}

	private PurchageActivity activity;
}
