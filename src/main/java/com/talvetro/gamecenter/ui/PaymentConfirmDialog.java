/*
 * Shows a full-screen dimmed dialog where the player picks a payment option for an item. onCreate
 * loads the density and the option list from DGCInternal, then buildLayout stacks a title bar with
 * a close button, a content area with the price and a two-column option grid, and a footer with a
 * hotline that opens the dialer. Tapping an option dismisses the dialog and hands that option and
 * the item to DGCInternal.purchase. The static current field tracks the shown dialog through the
 * show and dismiss overrides. The back key is consumed, so the dialog closes only through the
 * close button or a purchase.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;

import java.util.ArrayList;

public final class PaymentConfirmDialog extends Dialog {

	/**
	 * View ids set on the title bar, content area, footer and price text.
	 */
	private static final int titleId = 1001;
	
	private static final int contentId = 1002;
	
	private static final int footerId = 1003;
	
	private static final int priceId = 1005;
	
	/**
	 * 当前显示的对话框，未显示时为null
	 */
	public static PaymentConfirmDialog current = null;
	
	Activity activity;
	
	Item item;
	
	/**
	 * Screen density from SdkConfig; every size below is a dp value multiplied by it, e.g. 440 ×
	 * 1.5 = 660 px.
	 */
	private float density;
	
	/**
	 * Payment options fetched in onCreate; it must be filled before buildLayout, because
	 * buildPriceAndGrid passes it to the grid adapter.
	 */
	private ArrayList<ProductInfo> items;
	
	/**
	 * Uses a translucent, full-screen theme with no title; no views are built until onCreate.
	 */
	public PaymentConfirmDialog(Activity context,Item item) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		activity = context;
		this.item = item;
	}
	
	protected DGCInternal dgcInternal;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		density = SdkConfig.getDensity(activity);
		
		dgcInternal = DGCInternal.getInstance();
		
		// Runs before any view is built, since the grid adapter needs this list.
		items = dgcInternal.getPaymentOptions(item,1,true);
		
		RelativeLayout bg = new RelativeLayout(activity);
		// Semi-transparent black (alpha 0x88) dims the activity behind the dialog.
		bg.setBackgroundColor(0x88000000);
		bg.setGravity(Gravity.CENTER);
		setContentView(bg,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Fixed column width of 440 dp, centred by the background's CENTER gravity.
		int w = (int) (440.0f * density);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT);
		bg.addView(layout,params);
		
		buildLayout(layout,activity);
	}
	
	/**
	 * Adds the title, content and footer to the vertical layout in that order, which is their
	 * top-to-bottom order on screen.
	 */
	private void buildLayout(LinearLayout layout,Context context) {
		//title
		{
			RelativeLayout title = new RelativeLayout(context);
			title.setId(titleId);
			title.setBackgroundDrawable(dgcInternal.getDrawable("title_bg.9.png"));
			layout.addView(title,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			TextView text = new TextView(context);
			text.setTextColor(0xffffffff);
			text.setTextSize(18f);
			text.setText("感谢您支持正版游戏");
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.addView(text,textParams);
			
			// Besides a purchase, this button is the only way to close the dialog, because
			// onKeyDown swallows the back key.
			ActionButton closeButton = new ActionButton(context);
			closeButton.setStateDrawables(DGCInternal.getInstance().getDrawable("close_btn_normal.png"), DGCInternal.getInstance().getDrawable("close_btn_down.png"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			title.addView(closeButton,closeParams);
		}
		
		{
			LinearLayout content = new LinearLayout(context);
			content.setId(contentId);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			content.setBackgroundColor(0xffffffff);
			layout.addView(content,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			buildPriceAndGrid(content);
		}
		
		{
			LinearLayout footer = new LinearLayout(context);
			footer.setId(footerId);
			footer.setBackgroundDrawable(DGCInternal.getInstance().getDrawable("footer_bg.9.png"));
			layout.addView(footer,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			footer.setGravity(Gravity.CENTER);
			buildFooter(footer);
		}
	}
	
	private void buildPriceAndGrid(LinearLayout content) {
		
		TextView priceText = new TextView(activity);
		priceText.setId(priceId);
		priceText.setTextColor(0xff666666);
		// Price comes from the item's product, e.g. a price of 6 gives "确认支付6元激活游戏".
		priceText.setText("确认支付" + item.product.price + "元激活游戏");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (5.0f * density);
		content.addView(priceText,lp);
		
		GridView gridView = new GridView(activity);
		gridView.setNumColumns(2);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector hides the grid's own highlight; the pressed look comes from each
		// ActionButton's drawables.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new ItemGridAdapter(items));
		LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		content.addView(gridView,gp);
	}
	
	/**
	 * Builds one grid cell per payment option: an image button with the option's name below it.
	 */
	final class ItemGridAdapter extends BaseAdapter {

		private ArrayList<ProductInfo> items;
		final PaymentConfirmDialog dialog = PaymentConfirmDialog.this;
		
		public ItemGridAdapter(ArrayList<ProductInfo> items) {
			this.items = items;
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final ProductInfo product = items.get(position);
			
			RelativeLayout layout = new RelativeLayout(activity);
			int pBottom = (int) (10.0f * density);
			layout.setPadding(0, 0, 0, pBottom);
			
			ActionButton btnIcon = new ActionButton(activity);
			// Id 100 lets the name text below use RelativeLayout.BELOW; each cell is its own
			// RelativeLayout, so the same id in several cells does not clash.
			btnIcon.setId(100);
			btnIcon.setStateDrawables(DGCInternal.getInstance().getDrawable(product.normalImage), DGCInternal.getInstance().getDrawable(product.pressedImage));
			// Each listener captures its own ProductInfo, so the tapped cell decides what is
			// bought.
			btnIcon.setOnClickListener(new PurchaseClickListener(product));
			RelativeLayout.LayoutParams pBtnIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			pBtnIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			pBtnIcon.topMargin = (int) (18.0f * density);
			layout.addView(btnIcon,pBtnIcon);
			
			TextView textView = new TextView(activity);
			textView.setText(product.name);
			textView.setTextColor(0xff0082d9);
			RelativeLayout.LayoutParams parTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			parTextView.topMargin = (int) (5.0f * density);
			parTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parTextView.addRule(RelativeLayout.BELOW,100);
			layout.addView(textView,parTextView);
			
			return layout;
		}
		
		class PurchaseClickListener implements View.OnClickListener {

			private ProductInfo product;

			public PurchaseClickListener(ProductInfo product) {
				this.product = product;
			}

			@Override
			public void onClick(View v) {
				// Dismissing first also clears current before the purchase flow starts.
				dismiss();
				PaymentConfirmDialog.this.dgcInternal.purchase(product, item);
			}
		}
	}
	
	/**
	 * Builds the hotline line: a black label followed by an underlined blue number; tapping it
	 * opens the dialer.
	 */
	private void buildFooter(LinearLayout footer) {
		TextView footerText = new TextView(activity);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("客户热线：0000-12345678");
		
		ForegroundColorSpan blackForegroundColorSpan = new ForegroundColorSpan(Color.BLACK);
		// Covers characters 0 to 4, the label up to and including the full-width colon.
		ssb.setSpan(blackForegroundColorSpan,0,5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		UnderlineSpan us = new UnderlineSpan();
		// From index 5 to the end, the number is underlined and, below, coloured 0xff0066cc.
		ssb.setSpan(us,5,ssb.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff0066cc);
		ssb.setSpan(colorSpan,5,ssb.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		footerText.setText(ssb);
		
		footerText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL only fills in the dialer; the user still has to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:000012345678"));
				activity.startActivity(intent);
			}
		});
		
		LinearLayout.LayoutParams parFooterText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		int top = (int) (10.0f * density);
		int bottom = (int) (10.0f * density);
		
		parFooterText.topMargin = top;
		parFooterText.bottomMargin = bottom;
		footer.addView(footerText,parFooterText);
	}
	
	/**
	 * Back returns true, so it is consumed and the dialog stays open; all other keys get the
	 * default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handle = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handle = true;
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handle;
	}
	
	@Override
	public final void show() {
		// Any exception from super.show is swallowed.
		try {
			super.show();
		} catch (Exception e) {
			//ignore me
		}
		
		// Assigned after the try, so it is set whether or not super.show succeeded.
		current = this;
	}
	
	@Override
	public final void dismiss() {
		try {
			// Exceptions from super.dismiss are swallowed; current is still cleared.
			super.dismiss();
		} catch (Exception e) {
			// ignore me
		}
		current = null;
	}
}
