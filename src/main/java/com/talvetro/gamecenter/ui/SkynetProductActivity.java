/*
 * Shows the shared product list in a ListView, one TextView per row. getView reuses recycled
 * views, keeps a ViewHolder in each view's tag and posts a RowLoader that fills in the text later;
 * a recycled view's pending loader is cancelled first. productViews records the view for each
 * position and is cleared in onDestroy.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;

import java.util.List;

/**
 * Lists the game's products. Each row is filled by a loader posted on it; leaving the screen
 * cancels the loaders still pending.
 */
public class SkynetProductActivity extends Activity {
	ProductViewMap productViews;
	private List<Item> products;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		productViews = new ProductViewMap(this);
		products = PaymentAPI.getInstance(this).productsList();
		ListView list = new ListView(this);
		list.setAdapter(new ProductAdapter());
		list.setOnItemClickListener(new ProductItemClickListener(this));
		setContentView(list);
	}

	@Override
	protected void onDestroy() {
		productViews.clear();
		super.onDestroy();
	}

	static final class ViewHolder {
		/**
		 * The loader posted for this view that has not yet run; it is reset to null when it runs.
		 */
		RowLoader loader;
	}

	final class RowLoader implements Runnable {
		int position;
		private final TextView view;

		RowLoader(int position, TextView view) {
			this.position = position;
			this.view = view;
		}

		public final void run() {
			// A negative position skips the text but still clears the holder's loader.
			if (position >= 0) {
				Item item = products.get(position);
				// For example, name Gem, price 6.0 and count 2 give "Gem  6.0元  x2".
				view.setText(item.product.name + "  " + item.product.price + "元  x" + item.itemCount);
			}
			((ViewHolder) view.getTag()).loader = null;
		}

		final void cancel() {
			view.removeCallbacks(this);
		}
	}

	final class ProductAdapter extends BaseAdapter {
		public final int getCount() {
			return products.size();
		}

		public final Object getItem(int position) {
			return products.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(SkynetProductActivity.this);
				view.setTextSize(18);
				view.setPadding(20, 20, 20, 20);
				view.setTag(new ViewHolder());
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// A recycled view may still hold a loader for its old position; cancelling it stops
			// that stale text from landing after the new text.
			if (holder.loader != null) {
				holder.loader.cancel();
			}
			holder.loader = new RowLoader(position, view);
			view.post(holder.loader);
			productViews.put(position, view);
			return view;
		}
	}
}
