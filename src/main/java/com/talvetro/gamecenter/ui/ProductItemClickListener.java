/*
 * Listens for item clicks in the product activity's list; onItemClick receives the clicked row's
 * position and id.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;
import android.widget.AdapterView;

final class ProductItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	private SkynetProductActivity activity;
	
	ProductItemClickListener(SkynetProductActivity activity){
		
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
