/*
 * Builds and runs a full-screen recharge dialog. The constructor records the caller's extra info,
 * server id and product id, builds the list of selectable amounts, and lays out a top bar and a
 * payment form in code, with every size multiplied by a density scale. One ControlListener handles
 * the close, service and recharge clicks and the spinner selections, while PriceAdapter draws
 * amountList for the spinner. When custom amounts are enabled, choosing the last entry reveals a
 * free-text amount field. Pressing recharge turns the chosen or typed amount into an Item and
 * starts PurchageActivity with that item and a JSON string of the three ids.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.util.DialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each constructed instance also publishes itself through the static currentDialog, so other code
 * can reach the most recently constructed dialog.
 */
public final class RechargeDialog extends Dialog {
	public static RechargeDialog currentDialog = null;
	private static String pendingTag;
	private Activity activity;
	private DGCInternal gameCenter;
	private ControlListener listener;
	private float scale;
	private Spinner amountSpinner;
	private EditText customAmountInput;
	private List<String> amountList;
	/**
	 * The last entry is the custom-amount option. Every other entry must parse as a float, because
	 * submitPurchase passes the selected text straight to Float.parseFloat.
	 */
	private final String[] amounts = { "10", "20", "50", "100", "200", "500", "其他" };

	private RelativeLayout rootLayout;
	/**
	 * These ids must be compile-time constants, because onClick switches on them and the relative
	 * layout rules look siblings up by them. They must stay distinct within each parent layout.
	 */
	private static final int topBarId = 800;
	private static final int payButtonId = 2049;
	private static final int closeButtonId = 2050;
	private static final int serviceButtonId = 2054;
	private static final int priceTextId = 0x2201;
	private static final int priceSpinnerId = 0x2202;
	private PaymentAPI paymentApi;
	private String extraInfo, serverId, productId;
	/**
	 * Index into amountList. onItemSelected writes it and submitPurchase reads it to decide
	 * whether the typed custom amount applies.
	 */
	private int selectedIndex = 0;

	public RechargeDialog(final Activity activity, String extraInfo,
			String serverId, String productId) {
		// Uses the platform's base theme rather than a floating dialog theme, so the window fills
		// the screen.
		super(activity, android.R.style.Theme);
		setOwnerActivity(activity);
		// Must run before buildContentView, because the platform rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog = this;
		this.activity = activity;
		this.extraInfo = extraInfo;
		this.serverId = serverId;
		this.productId = productId;
		DGCInternal.getInstance();
		listener = new ControlListener();
		amountList = buildAmountList();
		PaymentAPI.getInstance(this.activity);
		// Every size below is this value times a base number; for example, a scale of 1.5 turns
		// the 20 in (int) (20.0F * scale) into 30 pixels.
		this.scale = SdkConfig.getDensity(this.activity);
		// Runs last because the builders read scale, wire the listener into views and size the
		// spinner adapter from amountList, so all three must already be set.
		buildContentView();
	}

	private void buildContentView() {
		RelativeLayout rootLayout = new RelativeLayout(this.activity);
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		buildFullLayout(rootLayout);
	}

	private void buildFullLayout(RelativeLayout rootLayout) {
		buildTopBar(rootLayout);

		LinearLayout contentLayout = new LinearLayout(this.activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// BELOW resolves topBarId among the siblings in rootLayout. It works only because
		// buildTopBar has already added the top bar, with that id, to the same parent.
		lp.addRule(RelativeLayout.BELOW, topBarId);
		rootLayout.addView(contentLayout, lp);

		buildPaymentForm(contentLayout);
	}

	private void buildTopBar(RelativeLayout rootLayout) {
		DGCInternal gameCenter = DGCInternal.getInstance();
		float scale = this.scale;
		FrameLayout topBar = new FrameLayout(this.activity);
		topBar.setBackgroundDrawable(gameCenter.getDrawable("dgc_bg_top_bar.9.png"));
		topBar.setId(topBarId);
		rootLayout.addView(topBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Holds the back button, the title and the close button, positioned by relative rules.
		RelativeLayout titleBar = new RelativeLayout(this.activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.addView(titleBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ActionButton backButton = new ActionButton(this.activity);
		backButton.setTextColor(Color.WHITE);
		backButton.setTextSize(16);
		backButton.setGravity(Gravity.CENTER);
		backButton.setText(DGCInternal.getInstance().getString("BACK"));
		// GONE keeps the back button out of the layout entirely, so it takes no space in the title
		// bar.
		backButton.setVisibility(View.GONE);
		backButton.setPadding((int) (10 * scale), 0, 0, (int) (3 * scale));
		backButton.setStateDrawables(gameCenter.getDrawable("dgc_btn_mainback01.png"),
				gameCenter.getDrawable("dgc_btn_mainback02.png"));
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backParams.topMargin = (int) (8 * scale);
		backParams.leftMargin = (int) (10 * scale);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleBar.addView(backButton, backParams);
		TextView titleView = new TextView(this.activity);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20.0F);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine();
        titleView.setText("虚拟币充值");
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = (int) (4 * scale);
		// The equal 120*scale margins on both sides keep the centred title clear of the bar's
		// edges. A title that is too long is cut with an ellipsis at the end.
		titleParams.leftMargin = (int) (120 * scale);
		titleParams.rightMargin = (int) (120 * scale);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(titleView, titleParams);
		ImageView closeButton = new ImageView(this.activity);
		closeButton.setId(closeButtonId);
		// ControlListener.onClick maps closeButtonId to dismiss().
		closeButton.setOnClickListener(this.listener);
		closeButton.setBackgroundDrawable(gameCenter.getDrawable("dgc_btn_close.png"));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_RIGHT pins the close button to the right edge.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(closeButton, closeParams);
	}

	private void buildPaymentForm(LinearLayout formLayout) {
		DGCInternal gameCenter = DGCInternal.getInstance();

		// 支付面额标签
		TextView amountLabelView = new TextView(this.activity);
		amountLabelView.setText("请选择您的支付面额：");
		amountLabelView.setTextSize(15 * scale);
		amountLabelView.setTextColor(0xFF000000);
		amountLabelView.setBackgroundColor(0xFFF9E8D2);
		LinearLayout.LayoutParams amountLabelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		amountLabelView.setPadding((int) (20.0F * scale),
				(int) (20.0F * scale), 0, (int) (20.0F * scale));
		formLayout.addView(amountLabelView, amountLabelParams);

		// 支付面额表格布局
		RelativeLayout priceLayout = new RelativeLayout(this.activity);
		priceLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The amount row has a fixed height of 100*scale, for example 150 pixels at scale 1.5.
		formLayout.addView(priceLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				(int) (100.0F * scale)));

		// 面额标签
		TextView priceTextView = new TextView(this.activity);
		priceTextView.setText("面额:");
		priceTextView.setTextColor(0xFF000000);
		priceTextView.setTextSize(15.0F * scale);
		// 填充,四边的padding值; 分别对应: left,top,right,bottom
		priceTextView.setPadding(0, (int) (20.0F * scale), 0, 0);
		priceTextView.setId(priceTextId);
		RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		priceParams.leftMargin = (int) (20.0F * scale);
		priceLayout.addView(priceTextView, priceParams);

		// 面额选择
		amountSpinner = new Spinner(this.activity);
		amountSpinner.setAdapter(new PriceAdapter());
		amountSpinner.setId(priceSpinnerId);
		// A Spinner also reports its initial selection, so index 0 is applied and the custom field
		// stays hidden without any user input.
		amountSpinner.setOnItemSelectedListener(this.listener);
		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the spinner right of the label; priceTextId must already be set on the label for
		// this rule to resolve.
		spinnerParams.addRule(RelativeLayout.RIGHT_OF, priceTextId);
		priceLayout.addView(amountSpinner, spinnerParams);

		// 其他充值自定义面额
		customAmountInput = new EditText(this.activity);
		customAmountInput.setSingleLine();
		// INVISIBLE rather than GONE keeps the field's space reserved, so the row does not shift
		// when the field is shown.
		customAmountInput.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams customInputParams = new RelativeLayout.LayoutParams(
				(int) (150.0F * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
		customInputParams.addRule(RelativeLayout.RIGHT_OF, priceSpinnerId);
		// Aligning its bottom edge with the spinner's keeps the input on the same line as the
		// selected amount.
		customInputParams.addRule(RelativeLayout.ALIGN_BOTTOM, priceSpinnerId);
		priceLayout.addView(customAmountInput, customInputParams);

		// 提示信息标签
		TextView noticeTextView = new TextView(this.activity);
		noticeTextView.setText("请仔细确认以上信息后再进行下一步操作。如有疑问请点击帮助!");
		noticeTextView.setTextColor(0xFF000000);
		noticeTextView.setTextSize((int) (15.0F * scale));
		LinearLayout.LayoutParams noticeTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		noticeTextParams.setMargins((int)(20 * scale), 0, (int)(20 * scale), 0);
		formLayout.addView(noticeTextView, noticeTextParams);

		TextView customServiceView = new TextView(this.activity);
		customServiceView.setText("客服电话: 0000-00000000");
		customServiceView.setId(serviceButtonId);
		// onClick sends serviceButtonId to DialUtil.dial.
		customServiceView.setOnClickListener(this.listener);
		customServiceView.setTextColor(Color.BLUE);
		customServiceView.setTextSize((int) (15.0F * scale));
		LinearLayout.LayoutParams customServiceParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		customServiceParams.setMargins((int)(20 * scale), 0, (int)(20 * scale), 0);
		formLayout.addView(customServiceView, customServiceParams);

		// 充值按键
		ActionButton rechargeButton = new ActionButton(this.activity);
		rechargeButton.setStateDrawables(gameCenter.loadDrawable("chat_button_bg_green2.9.png"), gameCenter.loadDrawable("chat_button_bg_green_selected2.9.png"));
		rechargeButton.setText("充值");
		// This id routes the click to submitPurchase.
		rechargeButton.setId(payButtonId);
		rechargeButton.setTextSize(15.0F * scale);
		rechargeButton.setTextColor(Color.WHITE);
		rechargeButton.setOnClickListener(this.listener);
		LinearLayout.LayoutParams rechargeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				(int)(60 * scale));
		rechargeParams.setMargins((int)(20 * scale), (int)(40 * scale), (int)(20 * scale), 0);
		formLayout.addView(rechargeButton, rechargeParams);
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only delegates, so key handling stays the default Dialog behaviour.
		return super.onKeyDown(keyCode, event);
	}

	// The last entry (custom amount) is only offered when custom amounts are enabled
	private List<String> buildAmountList() {
		// With custom amounts enabled, all seven entries are kept. Otherwise the loop skips only
		// index 6, leaving the six fixed amounts that end at 500.
		List<String> fillList = new ArrayList<String>();
		for (int i = 0; i < amounts.length; ++i) {
			if ((i != (amounts.length - 1)) || DGCInternal.isCustomAmountEnabled() == true) {
				fillList.add(amounts[i]);
			}
		}
		return fillList;
	}

	final class ControlListener implements View.OnClickListener, AdapterView.OnItemSelectedListener {
		/**
		 * Bound to the enclosing dialog, so the handlers can update its selection and reach its
		 * views and activity.
		 */
		private RechargeDialog dialog = RechargeDialog.this;

		public final void onNothingSelected(final AdapterView<?> adapter) {
			// Nothing happens here, so selectedIndex keeps its previous value.
			;
		}

		public final void onItemSelected(final AdapterView<?> adapter,
				final View view, final int selectedIndex, final long id) {
			dialog.selectedIndex = selectedIndex;
			// This matches buildAmountList's layout. When enabled, the list has seven entries and
			// index 6 is the custom option. When disabled, there are six entries and index 5 is
			// "500", which must stay a fixed amount, hence the flag check.
			if (DGCInternal.isCustomAmountEnabled() == true
					&& selectedIndex == (dialog.amountList.size() - 1)) {
				dialog.customAmountInput.setVisibility(View.VISIBLE);
			} else {
				dialog.customAmountInput.setVisibility(View.INVISIBLE);
			}
		}

		public final void onClick(View v) {
			// Only the three listed ids react; a click from any other view falls through with no
			// effect.
			switch (v.getId()) {
			case payButtonId:
				dialog.submitPurchase();
				break;
            case serviceButtonId:
                DialUtil.dial(dialog.activity, "000000000000");
                break;
			case closeButtonId:
				dialog.dismiss();
				break;
			}
		}
	}

	final class PriceAdapter implements SpinnerAdapter {
		private RechargeDialog dialog = RechargeDialog.this;

		public final int getCount() {
			// The spinner reads its size from the dialog's amountList, so the two stay in step.
			return dialog.amountList.size();
		}

		public final Object getItem(final int position) {
			return dialog.amountList.get(position);
		}

		public final long getItemId(final int position) {
			// Positions double as ids, which is why hasStableIds returns false.
			return position;
		}

		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			LinearLayout contentView = new LinearLayout(activity);
			TextView priceItemView = new TextView(activity);
			priceItemView.setText(dialog.amountList.get(position));
			priceItemView.setTextColor(0xFF000000);
			priceItemView.setTextSize(15.0F * scale);
			LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			priceParams.setMargins((int) (10.0F * scale),
					(int) (0.0F * scale), 0, (int) (0.0F * scale));
			contentView.addView(priceItemView, priceParams);
			return contentView;
		}

		public final void registerDataSetObserver(DataSetObserver observer) {
			// No observers are kept. The spinner is never told about changes, and in this class
			// amountList is assigned only once, in the constructor.
			;
		}

		public final void unregisterDataSetObserver(DataSetObserver observer) {
			;
		}

		public final boolean hasStableIds() {
			return false;
		}

		public final int getItemViewType(int position) {
			return 0;
		}

		public final int getViewTypeCount() {
			return 1;
		}

		public final boolean isEmpty() {
			return false;
		}

		public final View getDropDownView(int position,
				final View convertView, final ViewGroup parent) {
			LinearLayout contentView = new LinearLayout(activity);
			// Drop-down rows get a grey background, larger text and vertical margins, unlike the
			// compact row shown in the closed spinner.
			contentView.setBackgroundColor(0xFFDCDCDC);
			TextView priceItemView = new TextView(activity);
			priceItemView.setText(dialog.amountList.get(position));
			priceItemView.setTextColor(0xFF000000);
			priceItemView.setTextSize(20.0F * scale);
			LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			priceParams.setMargins((int) (10.0F * scale),
					(int) (10.0F * scale), 0, (int) (10.0F * scale));
			contentView.addView(priceItemView, priceParams);
			return contentView;
		}
	}

	private void submitPurchase() {
		Item item = new Item();
		item.product = new Product();
        // Repeats the onItemSelected test, so the typed value is used only when the custom entry
        // is the current selection.
        if (DGCInternal.isCustomAmountEnabled() == true && selectedIndex == (amountList.size() - 1)) {
        	try {
        		// Input is trimmed before parsing, so "  30 " becomes 30.0. Empty or non-numeric
        		// text throws NumberFormatException, which the catch handles.
        		float arishu = Float.parseFloat(customAmountInput.getText().toString().trim());
        		item.product.price = arishu;
        	} catch(Exception ex) {
        		Toast.makeText(this.activity, "请输入正确的数字！", Toast.LENGTH_LONG).show();
        		// Clears the bad input and returns early, so no purchase activity starts.
        		customAmountInput.setText("");
        		return;
        	}
        } else {
        	// getSelectedItem comes from PriceAdapter.getItem, which returns the amount string;
        	// for example, "50" becomes 50.0f.
        	float selectedPrice = Float.parseFloat(amountSpinner.getSelectedItem().toString());
        	item.product.price = selectedPrice;
        }
		item.product.name = "虚拟币充值";
		item.product.id = productId;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("product_id", productId);
		paramsMap.put("extral_info", extraInfo);
        paramsMap.put("serverId", serverId);
		// Serialises the three ids into one JSON object string, passed as a single extra.
		String infoValues = new JSONObject(paramsMap).toString();

		Intent intent = new Intent(this.activity, PurchageActivity.class);
        intent.putExtra("product_type", 3);
        // putExtra accepts the Item only because it is Serializable or Parcelable.
        intent.putExtra("item", item);
        intent.putExtra("extraInfo", infoValues);
        // The dialog stays open after the activity starts; in this class it is dismissed only
        // through the close button.
        this.activity.startActivity(intent);
	}
}
