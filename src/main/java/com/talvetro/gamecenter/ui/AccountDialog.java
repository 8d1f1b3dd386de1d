/*
 * Builds a full-screen account dialog in code and switches its pages in place: a login page, a
 * registration form, an account-change form, three third-party sign-in forms and a page that loads
 * this.url in a WebView. The constructor builds the fixed frame and then the login page.
 * showLoginPage creates the shared topBar and bodyLayout, and every other page method empties
 * those two containers and refills them. Click listeners are given this dialog and the page's
 * input fields. The dialog then shows a loading overlay through hideKeyboardAndRun, stores tokens
 * in login, and on a result either saves the account and refreshes auth or hides the overlay and
 * shows the error in a toast. Each UI helper checks whether it runs on the main looper's thread
 * and posts through sdk.runOnUiThread when it does not.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gc.AccountApi;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiError;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * Dialog with no title bar that fills the screen over the given activity. It keeps one view tree:
 * rootLayout holds a white ScrollView, whose only child scrollContent holds topBar and bodyLayout.
 * Pages are swapped by rebuilding just those two. Android views may only be touched on the main
 * thread, so the page methods must run there, and showToast, postDismiss and hideKeyboardAndRun
 * re-post themselves when they are not.
 */
public final class AccountDialog extends Dialog {
    /**
     * Action that onKeyDown runs for the back key while backHandler is not null. The constructor
     * is private, but Java lets the inner subclasses below call it because they sit inside the
     * same enclosing class.
     */
    abstract class BackHandler {
        private BackHandler() {
        }

        public abstract void onBack();
    }

    /**
     * Returns to the login page. showLoginPage itself sets backHandler to null, so the handler
     * acts on one back press and is then gone.
     */
    final class LoginPageBack extends BackHandler {
        LoginPageBack() {
        }

        @Override
        public final void onBack() {
            showLoginPage();
        }
    }
    /**
     * Same action as LoginPageBack. Its private constructor means only code inside AccountDialog
     * can create one.
     */
    final class LoginPageBackAlt extends BackHandler {
        private LoginPageBackAlt() {
        }

        @Override
        public final void onBack() {
            showLoginPage();
        }
    }
    /**
     * A third handler with the same action: it rebuilds the login page through showLoginPage.
     */
    final class LoginPageBackAltTwo extends BackHandler {
        private LoginPageBackAltTwo() {
        }

        @Override
        public final void onBack() {
            showLoginPage();
        }
    }

    /**
     * Page codes stored in currentPage: 1 for the login page, 2 for showQqLoginPage, 3 for
     * showSinaLoginPage, 4 for showRenrenLoginPage. They are static and not final, so a change to
     * one would apply to every dialog instance.
     */
    private static int loginPageType = 1;
    /**
     * Channel passed by the caller. onLoginSuccess sends it with the player id to
     * AccountApi.refreshAuth.
     */
    String channel;
    /**
     * Set by showLoginPage and by the three third-party page methods. showRegisterPage and
     * showModifyAccountPage leave it at its previous value.
     */
    int currentPage;
    private static int qqPageType = 2;
    private static int sinaPageType = 3;
    private static int renrenPageType = 4;
    /**
     * One listener shared by the close button of every page. Back buttons, and the cancel button
     * of the account-change form, get their own new BackClickListener instances instead.
     */
    View.OnClickListener backClickListener = new BackClickListener(this);
    /**
     * Both start null. The constructor calls showLoginPage, which creates them, so they are set
     * before any other page method can run.
     */
    RelativeLayout topBar;
    RelativeLayout bodyLayout;
    RelativeLayout rootLayout;
    /**
     * Only child of the ScrollView. showLoginPage adds the top bar and the body to it, so a tall
     * page scrolls as a whole.
     */
    private RelativeLayout scrollContent;
    DGCInternal sdk;
    /**
     * Scale from SdkConfig.getDensity. Margins are dp values times this, truncated by the int
     * cast; for example, 15 at density 1.5 gives 22 pixels.
     */
    float density;
    FrameLayout frame;
    /**
     * Address loaded by showQqLoginPage. It has to be set before that page is shown, because
     * loadUrl reads it directly.
     */
    String url;
    Activity activity;
    /**
     * Id of the top bar. The body of the login page is placed below it through rule 3 (BELOW).
     */
    private static final int topBarId = 10010;
    /**
     * Id given to bodyLayout on the login page, so other views can anchor to it.
     */
    private static final int contentLayoutId = 10100;

    /**
     * Preference keys. A stored value under the nickname key marks an automatically generated
     * account. Its password is read under the password key and passed through
     * sdk.getCipher().decrypt before it is shown.
     */
    private static final String generatedPwdKey = "automatically_generated_user_pwd";
    private static final String generatedNicknameKey = "automatically_generated_user_nickname";
    /**
     * Points at the username field of whichever page was built last: login, registration or
     * account change. The third-party pages leave it unchanged. The two keyboard helpers take the
     * window token from it.
     */
    EditText usernameInput;
    private static final String logTag = "LoginDialog";
    LoginListener listener;
    /**
     * Read by onKeyDown. showLoginPage resets it to null, so on that page the back key gets the
     * default Dialog handling.
     */
    BackHandler backHandler;
    private static final String accountKey = "login_account";
    private static final String passwordKey = "login_password";
    /**
     * ShowLoadingRunnable, run by hideKeyboardAndRun. dismissRunnable below is a
     * HideProgressRunnable run by postDismiss. Both are created once per dialog and reused on
     * every call.
     */
    Runnable submitRunnable = new ShowLoadingRunnable(this);
    private Runnable dismissRunnable = new HideProgressRunnable(this);
    /**
     * Builds the fixed frame once. Order matters: scrollContent must exist before showLoginPage,
     * which adds the top bar and body to it, and it is attached to the ScrollView only afterwards.
     * setCancelable(true) lets Dialog close on the back key whenever onKeyDown passes the key to
     * super.
     */
    public AccountDialog(Activity parent, String channel2) {
        super(parent, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.channel = channel2;
        this.activity = parent;
        this.sdk = DGCInternal.getInstance();
        this.density = SdkConfig.getDensity(parent);
        this.setCancelable(true);
        
        RelativeLayout rootView = new RelativeLayout(parent);
        this.rootLayout = rootView;
        // -1 is MATCH_PARENT for both width and height, so the root fills the whole full-screen
        // window.
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(-1, -1);
        this.setContentView(rootView, lp1);
        ScrollView scrollView = new ScrollView(parent);
        // Color -1 is the ARGB value 0xFFFFFFFF, opaque white, and it stays behind every page.
        scrollView.setBackgroundColor(-1);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(-1, -1);
        rootView.addView(scrollView, lp2);
        this.scrollContent = new RelativeLayout(parent);
        // Fills scrollContent while it is still detached. When it is added to the ScrollView next,
        // it already holds the whole login page.
        this.showLoginPage();
        ViewGroup.LayoutParams lp3 = new ViewGroup.LayoutParams(-1, -1);
        scrollView.addView(this.scrollContent, lp3);
    }

    /**
     * Builds the login page from scratch on each call: a new top bar and body, a register switch,
     * an account-change link, username and password fields prefilled from saved data, login and
     * quick-login buttons and three image links to other sign-in pages. The old bars are emptied
     * with removeAllViews before the new ones are added to scrollContent.
     */
    final void showLoginPage() {
        // Clearing the back action here means that, while this page is shown, onKeyDown passes the
        // back key on to Dialog.
        this.backHandler = null;
        RelativeLayout content = this.scrollContent;
        // Null only on the first call, which comes from the constructor.
        if(this.topBar != null) {
        	this.topBar.removeAllViews();
        }
        if(this.bodyLayout != null) {
        	this.bodyLayout.removeAllViews();
        }
        
        this.currentPage = AccountDialog.loginPageType;
        RelativeLayout topBarLayout = new RelativeLayout(this.activity);
        this.topBar = topBarLayout;
        topBarLayout.setId(AccountDialog.topBarId);
        topBarLayout.setBackgroundDrawable(this.sdk.loadDrawable("chat_bg_top_bar.9.png"));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the bar spans the width and is as tall as
        // its content.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1, -2);
        content.addView(topBarLayout, lp2);  // 将顶部条放到scrollContentlayout中
        ActionButton btnRegister = new ActionButton(this.activity);
        btnRegister.setTextColor(-1);
        btnRegister.setText(this.sdk.getString("chat_switch_register_page"));
        btnRegister.setStateDrawables(this.sdk.loadDrawable("chat_btn_bg1_normal.png"), this.sdk.loadDrawable("chat_btn_bg1_pressed.png"));
        btnRegister.setGravity(Gravity.CENTER);
        btnRegister.setOnClickListener(new CreateTabClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 15 is CENTER_VERTICAL. With the 10 dp left margin, the button sits at the bar's
        // left edge and is centred vertically.
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBarLayout.addView(btnRegister, lp3);
        TextView maintxt = new TextView(this.activity);
        maintxt.setTextColor(-1);
        maintxt.setTextSize(17f);
        maintxt.setText(this.sdk.getString("chat_title_login"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is CENTER_IN_PARENT, so the title stays centred in the bar whatever the widths
        // of the side buttons.
        lp4.addRule(13);
        topBarLayout.addView(maintxt, lp4);
        Button btnClose = new Button(this.activity);
        // The close button still takes its space on the login page but cannot be seen or tapped.
        btnClose.setVisibility(View.INVISIBLE);
        btnClose.setBackgroundDrawable(this.sdk.loadDrawable("chat_btn_close.png"));
        btnClose.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        // Rule 11 is ALIGN_PARENT_RIGHT. Combined with rule 15, the close button sits 3 dp from
        // the right edge and is centred vertically.
        lp5.addRule(11);
        lp5.addRule(15);
        topBarLayout.addView(btnClose, lp5);
        
        RelativeLayout body = new RelativeLayout(this.activity);
        body.setId(contentLayoutId);
        this.bodyLayout = body;
        // Fills the width below the bar; the BELOW rule comes next.
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 3 is BELOW.
        lp6.addRule(3, AccountDialog.topBarId);
        content.addView(body, lp6);
        ImageView logoView = new ImageView(this.activity);
        // Small numeric ids are the anchors for the RelativeLayout rules below. 111 is the logo,
        // and most rows align their left edge to it (rule 5, ALIGN_LEFT).
        logoView.setId(111);
        logoView.setImageDrawable(this.sdk.loadDrawable("chat_ledou_logo.png"));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
        params1.leftMargin = ((int)(15f * this.density));
        params1.topMargin = (int) (20 * this.density);
        body.addView(logoView, params1);
        TextView txt1 = new TextView(this.activity);
        txt1.setId(112);
        // -16750900 is the ARGB value 0xFF0066CC, an opaque blue for the account-change link.
        txt1.setTextColor(-16750900);
        txt1.setTextSize(17f);
        txt1.setText(this.sdk.getString("chat_modify_account_label"));
        txt1.setCompoundDrawablesWithIntrinsicBounds(this.sdk.loadDrawable("chat_modify_account_icon.png"), null, null, null);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
        lp8.addRule(11);
        // Rule 11 pins the link to the right edge. Rule 8 (ALIGN_BOTTOM) lines its bottom up with
        // the logo's bottom, raised by the 4 dp bottom margin.
        lp8.addRule(8, 111);
        lp8.rightMargin = ((int)(15f * this.density));
        lp8.bottomMargin = (int)(4f * this.density);
        body.addView(txt1, lp8);
        boolean canShowAccount = this.sdk.canModifyAccount();
        // INVISIBLE rather than GONE keeps the link's size. The username field's right edge is
        // aligned to id 112 (rule 7), so the field keeps the same width either way. An invisible
        // view receives no touch events.
        if(!canShowAccount) {
            txt1.setVisibility(View.INVISIBLE);
        }
        
        txt1.setOnClickListener(new AccountTabClickListener(this));
        TextView userNameLab = new TextView(this.activity);
        userNameLab.setId(121);
        // -16777216 is 0xFF000000, opaque black.
        userNameLab.setTextColor(-16777216);
        // setTextSize takes scaled pixels, and here the value is also multiplied by density. For
        // example, 17 at density 2 gives 34 sp.
        userNameLab.setTextSize(this.density * 17f);
        userNameLab.setText(this.sdk.getString("chat_username_label"));
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-2, -2);
        lp10.addRule(5, 111);
        lp10.topMargin = (int)(30f * this.density);
        lp10.addRule(3, 111);
        body.addView(userNameLab, lp10);
        // Also stored in usernameInput, so the keyboard helpers have a view whose window token
        // they can use.
        EditText usernameInput = new EditText(this.activity);
        this.usernameInput = usernameInput;
        usernameInput.setId(122);
        usernameInput.setHint(this.sdk.getString("chat_ledou_username_hint"));
        usernameInput.setSingleLine(true);
        
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(-1, -2);
        lp12.leftMargin = ((int)(10f * this.density));
        lp12.topMargin = (int)(20f * this.density);
        // The field runs from the right of its label (rule 1, RIGHT_OF) to the right edge of the
        // account-change link (rule 7, ALIGN_RIGHT), with its text baseline matched to the label
        // (rule 4, ALIGN_BASELINE). The BELOW rule on the logo sets the row's vertical place.
        lp12.addRule(7, 112);
        lp12.addRule(3, 111);
        lp12.addRule(1, 121);
        lp12.addRule(4, 121);
        body.addView(usernameInput, lp12);
        TextView pwLab = new TextView(this.activity);
        pwLab.setId(131);
        pwLab.setTextColor(-16777216);
        pwLab.setTextSize(this.density * 17f);
        pwLab.setText(this.sdk.getString("chat_pwd_label"));
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(-2, -2);
        lp14.topMargin = (int)(40f * this.density);
        lp14.addRule(5, 111);
        // Rule 3 on 121 places the password row below the username label, not below the username
        // field.
        lp14.addRule(3, 121);
        body.addView(pwLab, lp14);
        EditText passwordInput = new EditText(this.activity);
        passwordInput.setId(132);
        passwordInput.setHint(this.sdk.getString("chat_pwd_hint"));
        passwordInput.setSingleLine(true);
        
        // The password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(-1, -2);
        lp16.leftMargin = ((int)(10f * this.density));
        lp16.topMargin = (int)(20f * this.density);
        // Shares the username field's right edge (rule 7 on 122), so both inputs end at the same x
        // position.
        lp16.addRule(7, 122);
        lp16.addRule(3, 121);
        lp16.addRule(1, 131);
        lp16.addRule(4, 131);
        body.addView(passwordInput, lp16);
        // OrderSaver holds the last logged-in account. onLoginSuccess writes to it through
        // saveAccount, so a successful login prefills this field the next time the page is built.
        OrderSaver orderSaver = OrderSaver.getInstance(sdk.getContext());
        String lastAccount = orderSaver.getLastAccount(); //获取自动登录用户名
        // With a saved account, the password field holds six literal asterisks as its text. The
        // password input type set above masks them like any other typed text.
        if(lastAccount != null) {
            usernameInput.setText(lastAccount); // 显示
            passwordInput.setText("******");
        }
        String generatedNickname = sdk.getPreference(AccountDialog.generatedNicknameKey);
        // A stored generated nickname means an automatically created account. Its password is
        // decoded and shown as plain text, so the user can read it. This runs after
        // the block above, so it overwrites the masked placeholder.
        if(generatedNickname != null) {
            String generatedPwd = sdk.getPreference(AccountDialog.generatedPwdKey);
            passwordInput.setText(sdk.getCipher().decrypt(generatedPwd));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // A LinearLayout, horizontal by default, that holds the two action buttons. It spans from
        // the logo's left edge to the username field's right edge, below the password label.
        LinearLayout buttonLayout = new LinearLayout(this.activity);
        buttonLayout.setId(141);
        RelativeLayout.LayoutParams lp17 = new RelativeLayout.LayoutParams(-1, -2);
        lp17.topMargin = (int)(30f * this.density);
        lp17.addRule(5, 111);
        lp17.addRule(7, 122);
        lp17.addRule(3, 131);
        body.addView(buttonLayout, lp17);
        Button loginButton = new Button(this.activity);
        loginButton.setTextColor(-1);
        loginButton.setTextSize(17f);
        loginButton.setText(sdk.getString("chat_login_submit"));
        loginButton.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_green.9.png"));
        LinearLayout.LayoutParams lp18 = new LinearLayout.LayoutParams(-2, -2);
        // Both buttons are WRAP_CONTENT, so the 0.65 and 0.35 weights split only the leftover
        // width of the row. For example, with 100 px to spare, the login button grows by 65 px and
        // quick login by 35 px.
        lp18.weight = 0.65f;
        buttonLayout.addView(loginButton, lp18);
        // The listener gets the two field views themselves, not a copy of their current text.
        loginButton.setOnClickListener(new LoginSubmitClickListener(this, usernameInput, passwordInput));
        Button quicklyLogin = new Button(this.activity);
        quicklyLogin.setText(this.sdk.getString("chat_quickly_login_submit"));
        quicklyLogin.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_white.9.png"));
        quicklyLogin.setTextColor(-16777216);
        quicklyLogin.setTextSize(17f);
        LinearLayout.LayoutParams lp19 = new LinearLayout.LayoutParams(-2, -2);
        lp19.weight = 0.35f;
        lp19.leftMargin = ((int)(15f * this.density));
        buttonLayout.addView(quicklyLogin, lp19);
        if(lastAccount != null) {
            // The quick-login button is dropped only when a last account exists, so the login button
            // takes the row.
            quicklyLogin.setVisibility(View.GONE);
        }
        
        // The quick-login listener gets the same two fields as the login button, even when the
        // button is GONE.
        quicklyLogin.setOnClickListener(new QuickRegisterClickListener(this, usernameInput, passwordInput));
        // Divider image below the button row (rule 3 on 141). The three image buttons below are 70
        // dp tall and each sits under the previous one, spanning the same column as the fields.
        ImageView othersTypeLoginLine = new ImageView(this.activity);
        othersTypeLoginLine.setId(151);
        othersTypeLoginLine.setBackgroundDrawable(this.sdk.loadDrawable("chat_switch_login_type_line.9.png"));
        RelativeLayout.LayoutParams lp21= new RelativeLayout.LayoutParams(-1, -2);
        lp21.addRule(3, 141);
        lp21.topMargin = (int)(30f * this.density);
        body.addView(othersTypeLoginLine, lp21);
        ImageView sinaLoginBtn = new ImageView(this.activity);
        sinaLoginBtn.setId(161);
        sinaLoginBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_switch_sina_login.9.png"));
        RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(-1, (int)(70f * this.density));
        lp22.addRule(3, 151);
        lp22.topMargin = (int)(30f * this.density);
        lp22.addRule(5, 111);
        lp22.addRule(7, 122);
        body.addView(sinaLoginBtn, lp22);
        // Each of these three image buttons passes only this dialog to its listener class.
        sinaLoginBtn.setOnClickListener(new PhoneTabClickListener(this));
        ImageView renrenLoginBtn = new ImageView(this.activity);
        renrenLoginBtn.setId(171);
        renrenLoginBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_switch_renren_login.9.png"));
        RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(-1, (int)(70f * this.density));
        lp23.addRule(3, 161);
        lp23.topMargin = (int)(15f * this.density);
        lp23.addRule(5, 111);
        lp23.addRule(7, 122);
        body.addView(renrenLoginBtn, lp23);
        renrenLoginBtn.setOnClickListener(new QuickTabClickListener(this));
        ImageView qqLoginBtn = new ImageView(this.activity);
        qqLoginBtn.setId(181);
        qqLoginBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_switch_qq_login.9.png"));
        RelativeLayout.LayoutParams lp24 = new RelativeLayout.LayoutParams(-1, (int)(70f * this.density));
        lp24.addRule(3, 171);
        lp24.topMargin = (int)(15f * this.density);
        lp24.addRule(5, 111);
        lp24.addRule(7, 122);
        body.addView(qqLoginBtn, lp24);
        qqLoginBtn.setOnClickListener(new QqLoginClick(this));
    }

    /**
     * With a back handler set, the back key runs it and returns false without calling super, so
     * Dialog's own back handling does not start for that press. Any other key, and the back key
     * with no handler, goes to Dialog.onKeyDown, which can cancel the dialog because it is
     * cancelable.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // back key returns to the previous page while a sub page is shown
        if(keyCode == KeyEvent.KEYCODE_BACK && this.backHandler != null) {
            this.backHandler.onBack();
            handled = false;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * A toast needs a thread with a looper. Off the main thread, the message is wrapped in
     * ToastOnMainRunnable and posted through sdk.runOnUiThread; on it, the toast is shown at once
     * with the context from sdk.getContext. This makes it callable from any thread.
     */
    final void showToast(String msg) {
        DGCInternal sdk = DGCInternal.getInstance();
        boolean isMainThread;
        Thread thread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        // Comparing the current thread with the main looper's thread is the check used by each
        // thread-aware helper in this class.
        if(thread == mainThread) {
            isMainThread = true;
        }
        else {
            isMainThread = false;
        }

        if(!isMainThread) {
            ToastOnMainRunnable toast = new ToastOnMainRunnable(this, sdk, msg);
            sdk.runOnUiThread(toast);
        }
        else {
            Toast toast = Toast.makeText(sdk.getContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Replaces the current page with the account-change form and reuses topBar and bodyLayout, so
     * showLoginPage must have run first. Which rows appear depends on whether the account was
     * generated and whether the current player has a password. The submit listener receives that
     * flag and all four editable fields, visible or not.
     */
    final void showModifyAccountPage() {
    	boolean isGeneratedAccount;
        RelativeLayout bodyLayout;
        RelativeLayout topBar;
        this.topBar.removeAllViews();
        bodyLayout = this.bodyLayout;
        bodyLayout.removeAllViews();
        DGCInternal sdk = this.sdk;
        ActionButton btnBack = new ActionButton(this.activity);
        btnBack.setTextColor(-1);
        btnBack.setText(this.sdk.getString("chat_back"));
        btnBack.setStateDrawables(this.sdk.loadDrawable("chat_btn_mainback01.png"), this.sdk.loadDrawable("chat_btn_mainback02.png"));
        btnBack.setGravity(Gravity.CENTER);
        // The back button and the cancel button below each get a new BackClickListener; the close
        // button shares backClickListener.
        btnBack.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBar = this.topBar;
        topBar.addView(btnBack, lp3); //添加顶部条，返回按钮
        TextView titleText = new TextView(this.activity);
        titleText.setTextColor(-1);
        titleText.setTextSize(17f);
        titleText.setText(this.sdk.getString("chat_modify_account_title"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(13);
        topBar.addView(titleText, lp4); // 标题
        Button closeBtn = new Button(this.activity);
        closeBtn.setBackgroundDrawable(sdk.loadDrawable("chat_btn_close.png")); // 关闭按钮
        closeBtn.setOnClickListener(this.backClickListener);
        
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        lp5.addRule(11);
        lp5.addRule(15);
        topBar.addView(closeBtn, lp5); //添加关闭按钮
        
        isGeneratedAccount = false;
        // Only whether the preference is null matters here; its value is not read.
        String generatedNickname = sdk.getPreference(AccountDialog.generatedNicknameKey);
        if(generatedNickname != null) {
        	isGeneratedAccount = true;
        }
        
        TextView userLabel = new TextView(this.activity);
        // Ids 11 to 52 give each row a label ending in 1 and a field ending in 2. Rows stack by
        // BELOW rules on the previous row's label, and 61 is the button row below label 51.
        userLabel.setId(11);
        // Label texts on this page are literals, unlike the other pages, which read theirs through
        // sdk.getString.
        userLabel.setText("\u7528\u6237\u540d\uff1a");
        userLabel.setTextColor(-16777216);
        userLabel.setTextSize(17f * this.density);
        // The 40 dp right padding widens the label, which pushes its field further right.
        userLabel.setPadding(0, 0, (int)(40f * this.density), 0);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
        lp8.topMargin = ((int)(30f * this.density));
        lp8.leftMargin = ((int)(15f * this.density));
        bodyLayout.addView(userLabel, lp8); // 用户名label
        EditText userET = new EditText(this.activity);
        // usernameInput now points at this page's field, so the keyboard helpers and the branch
        // below act on it.
        this.usernameInput = userET;
        userET.setSingleLine(true);
        userET.setId(12);
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-1, -2);
        lp10.rightMargin = ((int)(15f * this.density));
        lp10.topMargin = ((int)(20f * this.density));
        lp10.addRule(1, 11);
        lp10.addRule(4, 11);
        bodyLayout.addView(userET, lp10); // 用户名输入框
        TextView pwdLabel = new TextView(this.activity);
        pwdLabel.setId(21);
        pwdLabel.setText("\u5bc6\u7801\uff1a"); // 密码label
        pwdLabel.setTextColor(-16777216);
        pwdLabel.setTextSize(17f * this.density);
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(-2, -2);
        lp12.topMargin = ((int)(40f * this.density));
        lp12.leftMargin = ((int)(15f * this.density));
        lp12.addRule(3, 11);
        bodyLayout.addView(pwdLabel, lp12);
        EditText oldPwdET = new EditText(this.activity);
        oldPwdET.setHint(sdk.getString("chat_modify_pwd")); // 输入旧密码
        oldPwdET.setSingleLine(true);
        oldPwdET.setId(22);
        oldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 5 aligns this field's left edge with the username field. Each later field aligns to
        // the field above it (22, 32, 42), so the fields share one left column even though the
        // labels differ in width.
        lp14.addRule(5, 12);
        lp14.addRule(1, 21);
        lp14.addRule(4, 21);
        lp14.rightMargin = ((int)(15f * this.density));
        bodyLayout.addView(oldPwdET, lp14);
        TextView newUserLabel = new TextView(this.activity);
        newUserLabel.setId(31);
        newUserLabel.setText("\u65b0\u7528\u6237\u540d\uff1a"); // 新用户名label
        newUserLabel.setTextColor(-16777216);
        newUserLabel.setTextSize(17f * this.density);
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(-2, -2);
        lp16.topMargin = ((int)(40f * this.density));
        lp16.leftMargin = ((int)(15f * this.density));
        lp16.addRule(3, 21);
        bodyLayout.addView(newUserLabel, lp16);
        EditText newUserET = new EditText(this.activity);
        newUserET.setHint(sdk.getString("chat_modify_new_user"));
        newUserET.setSingleLine(true);
        newUserET.setId(32);
        RelativeLayout.LayoutParams lp18 = new RelativeLayout.LayoutParams(-1, -2);
        lp18.addRule(5, 22);
        lp18.addRule(1, 31);
        lp18.addRule(4, 31);
        lp18.rightMargin = ((int)(15f * this.density));
        bodyLayout.addView(newUserET, lp18);
        TextView newPWDlabel = new TextView(this.activity);
        newPWDlabel.setId(41); // 新密码label
        newPWDlabel.setText("\u65b0\u5bc6\u7801\uff1a");
        newPWDlabel.setTextColor(-16777216);
        newPWDlabel.setTextSize(17f * this.density);
        RelativeLayout.LayoutParams lp20 = new RelativeLayout.LayoutParams(-2, -2);
        lp20.topMargin = ((int)(40f * this.density));
        lp20.leftMargin = ((int)(15f * this.density));
        lp20.addRule(3, 31);
        bodyLayout.addView(newPWDlabel, lp20); //新密码lable
        EditText newPWDET = new EditText(this.activity); // 新密码
        newPWDET.setHint(sdk.getString("chat_modify_new_pwd"));
        newPWDET.setSingleLine(true);
        newPWDET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPWDET.setId(42);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(5, 32);
        params.addRule(1, 41);
        params.addRule(4, 41);
        params.rightMargin = ((int)(15f * this.density));
        bodyLayout.addView(newPWDET, params);
        TextView verifyLabel = new TextView(this.activity);
        verifyLabel.setId(51);
        verifyLabel.setText("\u786e\u8ba4\u5bc6\u7801\uff1a"); // 确认密码label
        verifyLabel.setTextColor(-16777216);
        verifyLabel.setTextSize(17f * this.density);
        RelativeLayout.LayoutParams lp24 = new RelativeLayout.LayoutParams(-2, -2);
        lp24.topMargin = ((int)(40f * this.density));
        lp24.leftMargin = ((int)(15f * this.density));
        lp24.addRule(3, 41);
        bodyLayout.addView(verifyLabel, lp24);
        EditText verifyET = new EditText(this.activity);
        verifyET.setHint(sdk.getString("chat_modify_verify_pwd")); // 确认密码
        verifyET.setId(52);
        verifyET.setSingleLine(true);
        verifyET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp26 = new RelativeLayout.LayoutParams(-1, -2);
        lp26.addRule(5, 42);
        lp26.addRule(1, 51);
        lp26.addRule(4, 51);
        lp26.rightMargin = ((int)(15f * this.density));
        bodyLayout.addView(verifyET, lp26);
        
        // an account with a password keeps its name and asks for the old password
        if(!isGeneratedAccount && sdk.getCurrentPlayer().hasPassword) {
            newUserLabel.setVisibility(View.GONE);
            newUserET.setVisibility(View.GONE);
            // Shows the current player's nickname and disables the field, so the name cannot be
            // changed on this branch.
            usernameInput.setText(sdk.getCurrentPlayer().nickname);
            usernameInput.setEnabled(false);
        }
        else {
            // Generated accounts and accounts without a password skip the old-password step. Only
            // the new username and the two new-password fields stay visible, and GONE rows take no
            // space.
            userLabel.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            pwdLabel.setVisibility(View.GONE);
            oldPwdET.setVisibility(View.GONE);
        }
        
        LinearLayout buttonLayout = new LinearLayout(this.activity);
        buttonLayout.setId(61);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        buttonLayoutParams.topMargin = ((int)(40f * this.density));
        buttonLayoutParams.leftMargin = ((int)(15f * this.density));
        buttonLayoutParams.rightMargin = ((int)(15f * this.density));
        buttonLayoutParams.addRule(3, 51);
        bodyLayout.addView(buttonLayout, buttonLayoutParams);
        Button submitButton = new Button(this.activity);
        submitButton.setTextColor(-1);
        submitButton.setTextSize(17f);
        submitButton.setText(this.sdk.getString("chat_btn_sure"));
        submitButton.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_green.9.png"));
        LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(-2, -2);
        lp33.weight = 0.65f;
        buttonLayout.addView(submitButton, lp33);
        // The listener gets every field, including hidden ones, together with the flag that chose
        // the visible set.
        submitButton.setOnClickListener(new AccountUpdateClickListener(this, isGeneratedAccount, sdk, newUserET, newPWDET, verifyET, oldPwdET));
        
        Button closeButton = new Button(this.activity);
        closeButton.setText(sdk.getString("chat_btn_close")); //取消按钮
        closeButton.setBackgroundDrawable(sdk.loadDrawable("chat_button_bg_white.9.png"));
        closeButton.setTextColor(-16777216);
        closeButton.setTextSize(17f);
        LinearLayout.LayoutParams lp34 = new LinearLayout.LayoutParams(-2, -2);
        lp34.weight = 0.35f;
        lp34.leftMargin = ((int)(15f * this.density));
        buttonLayout.addView(closeButton, lp34); // 添加取消按钮
        closeButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Swaps in the registration form: account, password and confirmation fields, plus one submit
     * button whose listener, RegisterClickListener, gets all three fields. It reuses the bars made
     * by showLoginPage and leaves currentPage as it was.
     */
    final void showRegisterPage() {
        RelativeLayout topBar = this.topBar;
        RelativeLayout bodyLayout = this.bodyLayout;
        topBar.removeAllViews();
        bodyLayout.removeAllViews();
        ActionButton backBtn = new ActionButton(this.activity);
        backBtn.setTextColor(-1);
        backBtn.setText(this.sdk.getString("chat_back"));
        backBtn.setStateDrawables(this.sdk.loadDrawable("chat_btn_mainback01.png"), this.sdk.loadDrawable("chat_btn_mainback02.png"));
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBar.addView(backBtn, lp3);
        TextView titleView = new TextView(this.activity);
        titleView.setTextColor(-1);
        titleView.setTextSize(17f);
        titleView.setText(this.sdk.getString("chat_title_register"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(13);
        topBar.addView(titleView, lp4);
        Button closeBtn = new Button(this.activity);
        closeBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_btn_close.png"));
        closeBtn.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        lp5.addRule(11);
        lp5.addRule(15);
        topBar.addView(closeBtn, lp5);
        TextView accountLab = new TextView(this.activity);
        accountLab.setId(111);
        // The 60 dp right padding widens the account label. The password and confirmation labels
        // align both edges to it (rules 5 and 7 on 111), so all three labels share its width and
        // the fields start in one column.
        accountLab.setPadding(0, 0, (int)(60f * this.density), 0);
        accountLab.setTextColor(-16777216);
        accountLab.setTextSize(this.density * 17f);
        accountLab.setText(this.sdk.getString("chat_register_account"));
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
        lp8.topMargin = ((int)(30f * this.density));
        lp8.leftMargin = ((int)(15f * this.density));
        bodyLayout.addView(accountLab, lp8);
        EditText accountET = new EditText(this.activity);
        // Becomes usernameInput, so the keyboard helpers act on this page.
        this.usernameInput = accountET;
        accountET.setId(112);
        accountET.setHint(this.sdk.getString("chat_register_hint_account"));
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-1, -2);
        lp10.topMargin = ((int)(20f * this.density));
        lp10.rightMargin = ((int)(15f * this.density));
        lp10.addRule(1, 111);
        lp10.addRule(4, 111);
        bodyLayout.addView(accountET, lp10);
        TextView pwdLab = new TextView(this.activity);
        pwdLab.setId(121);
        pwdLab.setTextColor(-16777216);
        pwdLab.setTextSize(this.density * 17f);
        pwdLab.setText(this.sdk.getString("chat_register_pwd"));
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(-2, -2);
        lp12.topMargin = ((int)(40f * this.density));
        lp12.addRule(5, 111);
        lp12.addRule(7, 111);
        lp12.addRule(3, 111);
        bodyLayout.addView(pwdLab, lp12);
        EditText pwdET = new EditText(this.activity);
        pwdET.setId(122);
        pwdET.setHint(this.sdk.getString("chat_register_hint_pwd"));
        pwdET.setSingleLine(true);
        pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(-1, -2);
        lp14.topMargin = ((int)(20f * this.density));
        // The password fields take their right edge from the account field (rule 7 on 112).
        lp14.addRule(7, 112);
        lp14.addRule(3, 111);
        lp14.addRule(1, 121);
        lp14.addRule(4, 121);
        bodyLayout.addView(pwdET, lp14);
        TextView pwdVerifyLab = new TextView(this.activity);
        pwdVerifyLab.setId(131);
        pwdVerifyLab.setTextColor(-16777216);
        pwdVerifyLab.setTextSize(this.density * 17f);
        pwdVerifyLab.setText(this.sdk.getString("chat_register_pwd_confirm"));
        RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(-2, -2);
        lp16.topMargin = ((int)(40f * this.density));
        lp16.addRule(5, 111);
        lp16.addRule(7, 111);
        lp16.addRule(3, 121);
        bodyLayout.addView(pwdVerifyLab, lp16);
        EditText pwdVerifyET = new EditText(this.activity);
        pwdVerifyET.setId(132);
        pwdVerifyET.setHint(this.sdk.getString("chat_register_hint_pwd_confirm"));
        pwdVerifyET.setSingleLine(true);
        pwdVerifyET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp18 = new RelativeLayout.LayoutParams(-1, -2);
        lp18.topMargin = ((int)(20f * this.density));
        lp18.addRule(7, 112);
        lp18.addRule(3, 121);
        lp18.addRule(1, 131);
        lp18.addRule(4, 131);
        bodyLayout.addView(pwdVerifyET, lp18);
        Button stateRegisterBtn = new Button(this.activity);
        stateRegisterBtn.setId(141);
        stateRegisterBtn.setTextColor(-1);
        stateRegisterBtn.setTextSize(17f);
        stateRegisterBtn.setText(this.sdk.getString("chat_reigster_submit"));
        stateRegisterBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_green.9.png"));
        // The submit button spans from the label column's left edge (5 on 111) to the account
        // field's right edge (7 on 112), 30 dp below the confirmation label.
        RelativeLayout.LayoutParams lp19 = new RelativeLayout.LayoutParams(-1, -2);
        lp19.topMargin = ((int)(30f * this.density));
        lp19.addRule(5, 111);
        lp19.addRule(7, 112);
        lp19.addRule(3, 131);
        bodyLayout.addView(stateRegisterBtn, lp19);
        stateRegisterBtn.setOnClickListener(new RegisterClickListener(this, accountET, pwdET, pwdVerifyET));
    }

    /**
     * Third-party sign-in form with username and password fields. The submit button is wired to
     * SnsSubmitClick with this page's platform key string. It sets currentPage to sinaPageType and
     * reuses the bars, emptying them first.
     */
    final void showSinaLoginPage() {
        RelativeLayout topBar = this.topBar;
        RelativeLayout bodyLayout = this.bodyLayout;
        topBar.removeAllViews();
        bodyLayout.removeAllViews();
        this.currentPage = AccountDialog.sinaPageType;
        ActionButton backBtn = new ActionButton(this.activity);
        backBtn.setTextColor(-1);
        backBtn.setText(this.sdk.getString("chat_back"));
        backBtn.setStateDrawables(this.sdk.loadDrawable("chat_btn_mainback01.png"), this.sdk.loadDrawable("chat_btn_mainback02.png"));
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBar.addView(backBtn, lp3);
        TextView title = new TextView(this.activity);
        title.setTextColor(-1);
        title.setTextSize(17f);
        title.setText(this.sdk.getString("chat_title_sina_login"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(13);
        topBar.addView(title, lp4);
        Button closeBtn = new Button(this.activity);
        closeBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_btn_close.png"));
        closeBtn.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        lp5.addRule(11);
        lp5.addRule(15);
        topBar.addView(closeBtn, lp5);
        TextView userLabel = new TextView(this.activity);
        userLabel.setId(121);
        userLabel.setTextColor(-16777216);
        userLabel.setTextSize(this.density * 17f);
        userLabel.setText(this.sdk.getString("chat_username_label"));
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
        lp8.addRule(5, 111);
        lp8.topMargin = ((int)(30f * this.density));
        lp8.leftMargin = ((int)(15f * this.density));
        bodyLayout.addView(userLabel, lp8);
        EditText usernameET = new EditText(this.activity);
        usernameET.setSingleLine(true);
        usernameET.setId(122);
        usernameET.setHint(this.sdk.getString("chat_sina_username_hint"));
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-1, -2);
        lp10.leftMargin = ((int)(10f * this.density));
        lp10.topMargin = ((int)(20f * this.density));
        lp10.rightMargin = ((int)(15f * this.density));
        // The field sits to the right of its label with matching baseline. The 15 dp right margin
        // keeps it off the edge.
        lp10.addRule(1, 121);
        lp10.addRule(4, 121);
        bodyLayout.addView(usernameET, lp10);
        TextView pwLabel = new TextView(this.activity);
        pwLabel.setId(131);
        pwLabel.setTextColor(-16777216);
        pwLabel.setTextSize(this.density * 17f);
        pwLabel.setText(this.sdk.getString("chat_pwd_label"));
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(-2, -2);
        lp12.topMargin = ((int)(40f * this.density));
        // The password label aligns its left edge with the username label and sits below it.
        lp12.addRule(5, 121);
        lp12.addRule(3, 121);
        bodyLayout.addView(pwLabel, lp12);
        EditText pwET = new EditText(this.activity);
        pwET.setId(132);
        pwET.setHint(this.sdk.getString("chat_pwd_hint"));
        pwET.setSingleLine(true);
        pwET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(-1, -2);
        lp14.leftMargin = ((int)(10f * this.density));
        lp14.topMargin = ((int)(20f * this.density));
        lp14.addRule(7, 122);
        lp14.addRule(3, 121);
        lp14.addRule(1, 131);
        lp14.addRule(4, 131);
        bodyLayout.addView(pwET, lp14);
        Button submitButton = new Button(this.activity);
        submitButton.setId(141);
        submitButton.setTextColor(-1);
        submitButton.setText(this.sdk.getString("chat_login_submit"));
        submitButton.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_green.9.png"));
        RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(-1, -2);
        lp15.topMargin = ((int)(30f * this.density));
        lp15.addRule(5, 121);
        lp15.addRule(7, 122);
        lp15.addRule(3, 131);
        bodyLayout.addView(submitButton, lp15);
        submitButton.setOnClickListener(new SnsSubmitClick(this, usernameET, pwET, "sina"));
    }

    /**
     * Same layout as showSinaLoginPage, with its own title and hint, and SnsSubmitClick gets a
     * different platform key. currentPage becomes renrenPageType. Here the username field is not
     * set to a single line.
     */
    final void showRenrenLoginPage() {
        RelativeLayout topBar = this.topBar;
        RelativeLayout bodyLayout = this.bodyLayout;
        topBar.removeAllViews();
        bodyLayout.removeAllViews();
        this.currentPage = AccountDialog.renrenPageType;
        ActionButton backButton = new ActionButton(this.activity);
        backButton.setTextColor(-1);
        backButton.setText(this.sdk.getString("chat_back"));
        backButton.setStateDrawables(this.sdk.loadDrawable("chat_btn_mainback01.png"), this.sdk.loadDrawable("chat_btn_mainback02.png"));
        backButton.setGravity(Gravity.CENTER);
        backButton.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBar.addView(backButton, lp3);
        TextView titleView = new TextView(this.activity);
        titleView.setTextColor(-1);
        titleView.setTextSize(17f);
        titleView.setText(this.sdk.getString("chat_title_renren_login"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(13);
        topBar.addView(titleView, lp4);
        Button closeBtn = new Button(this.activity);
        closeBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_btn_close.png"));
        closeBtn.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        lp5.addRule(11);
        lp5.addRule(15);
        topBar.addView(closeBtn, lp5);
        TextView accountLab = new TextView(this.activity);
        accountLab.setId(121);
        accountLab.setTextColor(-16777216);
        accountLab.setTextSize(this.density * 17f);
        accountLab.setText(this.sdk.getString("chat_username_label"));
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(-2, -2);
        lp6.leftMargin = ((int)(15f * this.density));
        lp6.topMargin = ((int)(30f * this.density));
        bodyLayout.addView(accountLab, lp6);
        EditText usernameET = new EditText(this.activity);
        usernameET.setId(122);
        usernameET.setHint(this.sdk.getString("chat_renren_username_hint"));
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-1, -2);
        lp8.leftMargin = ((int)(10f * this.density));
        lp8.topMargin = ((int)(20f * this.density));
        lp8.rightMargin = ((int)(15f * this.density));
        lp8.addRule(1, 121);
        lp8.addRule(4, 121);
        bodyLayout.addView(usernameET, lp8);
        TextView pwLabel = new TextView(this.activity);
        pwLabel.setId(131);
        pwLabel.setTextColor(-16777216);
        pwLabel.setTextSize(this.density * 17f);
        pwLabel.setText(this.sdk.getString("chat_pwd_label"));
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-2, -2);
        lp10.topMargin = ((int)(40f * this.density));
        lp10.addRule(5, 121);
        lp10.addRule(3, 121);
        bodyLayout.addView(pwLabel, lp10);
        EditText pwET = new EditText(this.activity);
        pwET.setId(132);
        pwET.setHint(this.sdk.getString("chat_pwd_hint"));
        pwET.setSingleLine(true);
        pwET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(-1, -2);
        lp12.leftMargin = ((int)(10f * this.density));
        lp12.topMargin = ((int)(20f * this.density));
        lp12.addRule(7, 122);
        lp12.addRule(3, 121);
        lp12.addRule(1, 131);
        lp12.addRule(4, 131);
        bodyLayout.addView(pwET, lp12);
        Button loginButton = new Button(this.activity);
        loginButton.setId(141);
        loginButton.setTextColor(-1);
        loginButton.setText(this.sdk.getString("chat_login_submit"));
        loginButton.setBackgroundDrawable(this.sdk.loadDrawable("chat_button_bg_green.9.png"));
        RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(-1, -2);
        lp13.topMargin = ((int)(30f * this.density));
        lp13.addRule(5, 121);
        lp13.addRule(7, 122);
        lp13.addRule(3, 131);
        bodyLayout.addView(loginButton, lp13);
        loginButton.setOnClickListener(new SnsSubmitClick(this, usernameET, pwET, "renren"));
    }

    /**
     * Shows a progress line above a WebView that loads this.url, and sets currentPage to
     * qqPageType. WebProgressChromeClient is given the progress text view and the format string,
     * LoginWebViewClient is given the WebView, and both also get this dialog and the SDK.
     */
    final void showQqLoginPage() {
        RelativeLayout topBar = this.topBar;
        RelativeLayout bodyLayout = this.bodyLayout;
        topBar.removeAllViews();
        bodyLayout.removeAllViews();
        this.currentPage = AccountDialog.qqPageType;
        ActionButton backBtn = new ActionButton(this.activity);
        backBtn.setTextColor(-1);
        backBtn.setText(this.sdk.getString("chat_back"));
        backBtn.setStateDrawables(this.sdk.loadDrawable("chat_btn_mainback01.png"), this.sdk.loadDrawable("chat_btn_mainback02.png"));
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setOnClickListener(new BackClickListener(this));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        lp3.addRule(15);
        lp3.leftMargin = ((int)(10f * this.density));
        topBar.addView(backBtn, lp3);
        TextView titleView = new TextView(this.activity);
        titleView.setTextColor(-1);
        titleView.setTextSize(17f);
        titleView.setText(this.sdk.getString("chat_title_qq_login"));
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-2, -2);
        lp4.addRule(13);
        topBar.addView(titleView, lp4);
        Button closeBtn = new Button(this.activity);
        closeBtn.setBackgroundDrawable(this.sdk.loadDrawable("chat_btn_close.png"));
        closeBtn.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.rightMargin = ((int)(3f * this.density));
        lp5.addRule(11);
        lp5.addRule(15);
        topBar.addView(closeBtn, lp5);
        DGCInternal sdk = this.sdk;
        String progressFormat = sdk.getString("chat_qq_progress");
        TextView progressText = new TextView(this.activity);
        progressText.setId(140);
        progressText.setTextColor(-16777216);
        progressText.setTextSize(17f);
        // If the format resource cannot take one string argument, String.format throws and the
        // bare 0% is shown instead. A format with no specifier prints unchanged, because extra
        // arguments are ignored.
        String zeroProgress = "0%";
        try {
            String progress= String.format(progressFormat, zeroProgress);
            progressText.setText(progress);
        }
        catch(Exception e) {
            e.printStackTrace();
            progressText.setText(zeroProgress);
        }
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(-1, -2);
        bodyLayout.addView(progressText, lp7);
        WebView.enablePlatformNotifications();
        WebView webView = new WebView(this.activity);
        webView.setId(142);
        webView.setFocusable(true);
        // Focus is requested so the page's input fields can take keyboard input.
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings ws = webView.getSettings();
        // Scripts on the loaded page run only because JavaScript is enabled here.
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        // WRAP_CONTENT height, placed below the progress text (rule 3 on 140).
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-1, -2);
        lp8.addRule(3, 140);
        bodyLayout.addView(webView, lp8);
        WebProgressChromeClient chromeClient = new WebProgressChromeClient(this, progressText, progressFormat, sdk);
        webView.setWebChromeClient(chromeClient);
        LoginWebViewClient webViewClient = new LoginWebViewClient(this, sdk, webView);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(this.url);
    }

    /**
     * Stores the token pair in the SDK and marks it logged in before starting the request, so a
     * later session can log in again with it. The result arrives through LoginLibraryCallback.
     */
    final void login(String token, String tokenSecret) {
        DGCInternal sdk = DGCInternal.getInstance();
        sdk.setAccessToken(token);
        sdk.setAccessTokenSecret(tokenSecret);
        sdk.saveAccessToken(token, tokenSecret);
        sdk.setLoggedIn(true);
        sdk.login(new LoginLibraryCallback(this), true, false);
    }

    /**
     * Hides the loading overlay first, then shows a toast with the failure text, a comma and a
     * space, then sdk.getErrorMessage(error), as in "<fail text>, <error text>". Both steps post
     * to the UI thread when needed, so any thread may call this.
     */
    final void onLoginFailed(ApiError error) {
        postDismiss();
        showToast(new StringBuilder(String.valueOf(this.sdk.getString("chat_login_fail"))).append(", ").append(this.sdk.getErrorMessage(error)).toString());
    }

    /**
     * Remembers the player as the last account, which later prefills the login page. It then binds
     * the player id to this dialog's channel. The login finishes in AuthResultCallback.
     */
    final void onLoginSuccess(ResourceResult result, HashMap<String, String> account) {
        DGCInternal sdk = DGCInternal.getInstance();
        Player player = result.player;
        // Reads the id and nickname from result.player, so result and its player must not be null.
        OrderSaver.getInstance(sdk.getContext()).saveAccount(player.id, player.nickname);
        AccountApi.refreshAuth(result.player.id, this.channel, new AuthResultCallback(this, account, sdk, player));
    }
    
    /**
     * Hides the overlay by running the shared HideProgressRunnable directly on the main thread, or
     * by posting it through sdk.runOnUiThread from other threads, such as network callbacks.
     */
    final void postDismiss() {
    	boolean isMainThread = true;
    	Thread current = Thread.currentThread();
    	Looper mainLooper = Looper.getMainLooper();
    	Thread mainThread = mainLooper.getThread();
    	if(current != mainThread) {
    		isMainThread = false;
    	}
    	// 是主线程，运行runnable， 否则，添加到队列执行
    	if(isMainThread) {
    		dismissRunnable.run();
    	} else {
    		Runnable r = dismissRunnable;
    		this.sdk.runOnUiThread(r);
    	}
    }

    /**
     * Appends random decimal digits after a fixed five-character prefix until the length reaches
     * 11, which gives six digits; for example, the prefix followed by 304817. The loop body is
     * empty: the update clause appends each digit, and the condition stops at 11. It uses
     * java.util.Random, and two calls can return the same name.
     */
    static String generateNickname() {
        Random rand = new Random();
        StringBuilder builder = new StringBuilder(11);

        for(builder.append("Ledou"); builder.length() < 11; builder.append(rand.nextInt(10))) {
        }

        return builder.toString();
    }

    /**
     * Alphabet for generatePassword. Its length of 10 is the bound passed to nextInt.
     */
    static final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Draws six characters from digits with SecureRandom, each at an index from 0 to 9. The result
     * is always six decimal digits with leading zeros kept, such as 048213, one of 1,000,000
     * values.
     */
    static String generatePassword() {
        Random rand = new SecureRandom();
        StringBuilder builder = new StringBuilder(6);
        char[] dd = AccountDialog.digits;
        int len = dd.length;
        int i = 0;
        char r;
        while(i < 6) {
            int idx = rand.nextInt(len);
            r = dd[idx];
            builder.append(r);
            ++i;
        }

        return builder.toString();
    }

    /**
     * Hides the soft keyboard using usernameInput's window token, then runs submitRunnable, the
     * ShowLoadingRunnable, on the main thread, posting it when called from another thread. Any
     * exception while hiding is caught and ignored, so even with a null usernameInput the runnable
     * still runs.
     */
    final void hideKeyboardAndRun() {
        boolean isMainThread = true;
        Activity activity = this.activity;
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE, so the cast to
        // InputMethodManager holds.
        String input_method = "input_method";
        Object service = activity.getSystemService(input_method);
        InputMethodManager imm = (InputMethodManager)service;
        try {
            EditText etxt = this.usernameInput;
            // requestFocus moves focus to usernameInput before the keyboard is hidden for its
            // window.
            etxt.requestFocus();
            etxt = this.usernameInput;
            IBinder token = etxt.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
        }
        catch(Exception e) {
        }

        Thread thread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        if(thread != mainThread) {
            isMainThread = false;
        }
        if(isMainThread) {
            Runnable r = this.submitRunnable;
            r.run();
        }
        else {
            DGCInternal sdk= this.sdk;
            Runnable r = this.submitRunnable;
            sdk.runOnUiThread(r);
        }
    }

    /** Shows the loading overlay, as hideKeyboardAndRun does. */
    final void showLoading() {
        hideKeyboardAndRun();
    }

    /**
     * Same keyboard step as hideKeyboardAndRun without running anything afterwards. Exceptions are
     * ignored in the same way.
     */
    private void hideKeyboard() {
        Activity activity = this.activity;
        String input_method = "input_method";
        Object service = activity.getSystemService(input_method);
        InputMethodManager imm = (InputMethodManager)service;
        try {
            EditText etxt = this.usernameInput;
            etxt.requestFocus();
            etxt = this.usernameInput;
            IBinder token = etxt.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
        }
        catch(Exception e) {
        }
    }

    /**
     * Replaces any earlier listener; a null argument is stored as given.
     */
    public final void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a finished login. It receives the player, the app id, the open id and the
     * session id.
     */
    public interface LoginListener {
        void onLogin(Player player, String appId, String openId, String sessionId);
    }

}
