/*
 * Shows a modal purchase confirmation for one product, laid out in code: a title, a message with a
 * hidden progress overlay over it, and a row with confirm and cancel buttons. Both buttons share
 * one PurchaseButtonListener, which works on this dialog's package-visible fields: it sets
 * purchasing, shows the overlay, hides the buttons and starts the payment, whose results come back
 * through PurchaseDelegate. The caller learns the outcome as a status code on callback: 257 for
 * success, 258 for failure or 259 for cancel. The constructor is private, so show is the way in.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DisplayUtil;

public final class PurchaseDialog extends Dialog {
    private static final String TAG = "PurchaseDialog";
    /**
     * Receives 257, 258 or 259 from the button listener and the payment delegate; when it is null,
     * results are dropped.
     */
    ProductInfo.PurchaseCallback callback;

    private String message;

    private String title;

    /**
     * Package-visible so PurchaseButtonListener can disable and hide both buttons once a purchase
     * starts.
     */
    ActionButton confirmButton;

    ActionButton cancelButton;

    /**
     * Hidden at first; the button listener makes it visible on confirm.
     */
    LinearLayout progressLayout;

    private LinearLayout rootLayout;

    /**
     * Serves as the context for every view and as the activity handed to the payment API.
     */
    Activity ownerActivity;

    /**
     * Compared with each purchased product's identifier to decide whether a result belongs to this
     * dialog.
     */
    String productId;

    /**
     * Set true by the first confirm tap; while it is true, further confirm taps do nothing.
     */
    boolean purchasing = false;

    /**
     * PurchaseDelegate reports the literals 257 and 258 because these two constants are private,
     * so changing the values here does not change what it sends.
     */
    private static int STATUS_SUCCESS = 257;
    private static int STATUS_FAILED = 258;
    static int STATUS_CANCELLED = 259;

    private int buttonWidthPx;
    private float density;
    private int buttonHeightPx;

    /**
     * The whole view tree is built here rather than in onCreate, so the button and progress fields
     * are ready before the dialog is shown.
     */
    private PurchaseDialog(Activity owner, String title,
                           String msg, String productId, ProductInfo.PurchaseCallback callback) {
        super(owner);
        // Every pixel size below is a dp value multiplied by this density.
        density = SdkConfig.getDensity(owner);
        this.callback = callback;
        ownerActivity = owner;
        this.title = title;
        this.message = msg;
        this.productId = productId;
        // Not cancelable, so the back key and outside taps cannot close it; it closes through the
        // cancel button or a purchase result.
        setCancelable(false);

        rootLayout = new LinearLayout(ownerActivity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // With density 2.0 the padding becomes 40, 10, 40 and 20 pixels.
        rootLayout.setPadding((int) (20 * density), (int) (5 * density),
                (int) (20 * density), (int) (10 * density));

        setTitle(title);

        RelativeLayout messageView = new RelativeLayout(ownerActivity);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // Weight 1 lets the message area take the height left after the button row.
        messageViewLayoutParams.weight = 1.0f;
        rootLayout.addView(messageView, messageViewLayoutParams);
        TextView textview = new TextView(ownerActivity);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setTextSize(15);
        textview.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams tvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParam.topMargin = (int) (5 * density);
        messageView.addView(textview, tvLayoutParam);
        RelativeLayout.LayoutParams lp;

        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits centred over the message text in the same RelativeLayout, so making it visible
        // covers the text area without moving the button row.
        progressLayout = new LinearLayout(ownerActivity);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.addView(progressLayout, lp);

        ProgressBar bar = new ProgressBar(ownerActivity);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        progressLayout.addView(bar, barLp);

        TextView tv = new TextView(ownerActivity);
        // The label shown under the spinner while payment runs.
        tv.setText("支付中...");
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(18);

        barLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        barLp.topMargin = (int) (30 * density);

        progressLayout.addView(tv, barLp);

        LinearLayout ll = new LinearLayout(ownerActivity);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With density 1.5 this gap above the buttons is 15 pixels.
        llp.topMargin = (int) (10 * density);
        rootLayout.addView(ll, llp);

        ActionButton btn = new ActionButton(ownerActivity);
        // PurchaseButtonListener tells the buttons apart by id: 16 is confirm and 17 is cancel.
        // Keep these ids in step with it.
        btn.setId(16);
        btn.setStateDrawables(
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_normal.png"),
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_down.png"));
        btn.setText(DGCInternal.getInstance().getLocalizedString("BTN_SURE"));
        btn.setTextSize(18);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(0xFF000000);
        // buttonListener is already set at this point, because field initializers run after
        // super(owner) and before the rest of the constructor body.
        btn.setOnClickListener(buttonListener);
        this.confirmButton = btn;

        LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weights split the row evenly between confirm and cancel.
        btnLayoutParam.weight = 1.0f;
        ll.addView(btn, btnLayoutParam);

        btn = new ActionButton(ownerActivity);

        btn.setId(17);
        btn.setGravity(Gravity.CENTER);
        btn.setStateDrawables(
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_normal.png"),
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_down.png"));
        btn.setText(DGCInternal.getInstance().getLocalizedString("CANCEL"));
        btn.setTextSize(18);
        btn.setTextColor(0xFF000000);
        this.cancelButton = btn;
        btn.setOnClickListener(buttonListener);
        btnLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The cancel button's left margin is the gap between the two buttons; at density 1.5 it is
        // 30 pixels.
        btnLayoutParam.leftMargin = (int) (20 * density);
        btnLayoutParam.weight = 1.0f;

        ll.addView(btn, btnLayoutParam);
    }

    /**
     * Building and showing happen together, so each call creates a new, separate dialog.
     */
    public static void show(Activity owner, String title, String msg, String productId,
                            ProductInfo.PurchaseCallback callback) {
        new PurchaseDialog(owner, title, msg, productId, callback).show();
    }

    /**
     * True only when the telephony service reports SIM_STATE_READY; any other SIM state gives
     * false.
     */
    private static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Makes the same changes the button listener makes on confirm: the overlay is shown, and both
     * buttons are disabled and removed from the layout.
     */
    private void showPayingState() {
        if (progressLayout != null) {
            progressLayout.setVisibility(android.view.View.VISIBLE);

        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(android.view.View.GONE);

        }
        if (cancelButton != null) {
            cancelButton.setEnabled(false);
            cancelButton.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Hides the overlay and re-enables the buttons but leaves their visibility unchanged, so
     * buttons set to GONE stay hidden.
     */
    private void showIdleState() {
        if (progressLayout != null) {
            progressLayout.setVisibility(android.view.View.GONE);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(true);
        }

    }

    /**
     * One instance serves both buttons and tells them apart by their ids.
     */
    private View.OnClickListener buttonListener = new PurchaseButtonListener(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is 80% as wide as the first screen-size value, so 1080 gives 864 pixels; the
        // height wraps the content.
        int[] screenSize = DisplayUtil.getScreenSize(ownerActivity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (screenSize[0] * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The nine-patch drawable replaces the default window background behind the padded
        // content.
        this.getWindow().setBackgroundDrawable(DGCInternal.getInstance().loadDrawable("dgc_dialog.9.png"));

        // Attaches the tree built in the constructor, using the width computed above.
        setContentView(rootLayout, lp);
    }

    // Builds the whole dialog content into a fresh root layout.
    private void buildContentView() {
        // Replaces rootLayout, so this must run before onCreate calls setContentView for the new
        // tree to be what the dialog shows.
        rootLayout = new LinearLayout(ownerActivity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding((int) (20 * density), (int) (5 * density),
                (int) (20 * density), (int) (10 * density));

        setTitle(title);

        // The message area is added first, so the vertical root places the button row below it.
        buildMessageArea();
        buildButtonBar();
    }

    // Message text with the hidden "paying" progress overlay centered on top of it.
    private void buildMessageArea() {
        RelativeLayout messageView = new RelativeLayout(ownerActivity);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        messageViewLayoutParams.weight = 1.0f;
        rootLayout.addView(messageView, messageViewLayoutParams);

        TextView textview = new TextView(ownerActivity);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setTextSize(15);
        textview.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams tvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParam.topMargin = (int) (5 * density);
        messageView.addView(textview, tvLayoutParam);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Reassigning progressLayout makes the button listener show this overlay rather than an
        // earlier one.
        progressLayout = new LinearLayout(ownerActivity);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.addView(progressLayout, lp);

        ProgressBar bar = new ProgressBar(ownerActivity);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayout.addView(bar, barLp);

        TextView tv = new TextView(ownerActivity);
        tv.setText("支付中...");
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(18);

        barLp = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        barLp.topMargin = (int) (30 * density);
        progressLayout.addView(tv, barLp);
    }

    // Row with the confirm and cancel buttons.
    private void buildButtonBar() {
        LinearLayout ll = new LinearLayout(ownerActivity);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = (int) (10 * density);
        rootLayout.addView(ll, llp);

        ActionButton btn = new ActionButton(ownerActivity);
        // Confirm stays 16 and cancel 17, the ids PurchaseButtonListener checks.
        btn.setId(16);
        btn.setStateDrawables(
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_normal.png"),
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_down.png"));
        btn.setText(DGCInternal.getInstance().getLocalizedString("BTN_SURE"));
        btn.setTextSize(18);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(0xFF000000);
        btn.setOnClickListener(buttonListener);
        // Reassigning the button fields points the listener's disable-and-hide step at these new
        // buttons.
        this.confirmButton = btn;

        LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParam.weight = 1.0f;
        ll.addView(btn, btnLayoutParam);

        btn = new ActionButton(ownerActivity);
        btn.setId(17);
        btn.setGravity(Gravity.CENTER);
        btn.setStateDrawables(
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_normal.png"),
                DGCInternal.getInstance().loadDrawable("dgc_btn_dialog_down.png"));
        btn.setText(DGCInternal.getInstance().getLocalizedString("CANCEL"));
        btn.setTextSize(18);
        btn.setTextColor(0xFF000000);
        this.cancelButton = btn;
        btn.setOnClickListener(buttonListener);
        btnLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParam.leftMargin = (int) (20 * density);
        btnLayoutParam.weight = 1.0f;

        ll.addView(btn, btnLayoutParam);
    }
}
