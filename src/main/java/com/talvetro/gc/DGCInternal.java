/*
 * Holds the one SDK instance, built on the first getInstance(Context) from the application
 * context. It owns the session (token pair, login flag, current player and game), the preference
 * store and the asset settings. The game calls init with its credentials, then autoLogin or
 * showLoginDialog. A login fetches account/resource and fills currentPlayer and game, which later
 * calls such as loadGameData read. Server calls go through HttpClient with callback adapters, UI
 * work is posted to the main looper and other work runs in order on one background thread, and
 * posting a message or updating the profile while logged out is queued in RequestQueue.
 */
package com.talvetro.gc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.talvetro.analytics.EventTracker;
import com.talvetro.config.assets.AssetConfig;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.GameInfo;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.gamecenter.resource.SocialLoginInfo;
import com.talvetro.gamecenter.ui.ExitGameDialog;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gamecenter.ui.ResourceDirs;
import com.talvetro.lib.internal.ApiCallback;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.LibraryImpl;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;
import com.talvetro.update.download.ResourceUpdateThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's core: the session with the game-center server, settings, strings and images, and the
 * entries the game calls.
 */
public final class DGCInternal
{
  /**
   * Set inside the constructor, so it is non-null once getInstance(Context) has run and null
   * before that.
   */
  private static DGCInternal instance;
  /**
   * Static so other classes can read it; filled in the constructor as the external storage root
   * plus /dgc/download/.
   */
  public static String downloadDir;

  DGC.GameListener listener;
  AchievementManager achievementManager = new AchievementManager();
  SharedPreferences storage;
  AlertDialog inputDialog;
  /**
   * pauseCountdown tolerates this being null.
   */
  CountdownTimer countdownTimer;
  /**
   * timeLimit and elapsedTime are in ms; getTimeLeft is their difference, and the timer's ticks
   * move elapsedTime.
   */
  long timeLimit;
  long elapsedTime;

  private Context context;
  private Activity currentActivity;
  /**
   * Bound to the main looper, so runOnUiThread works when called from any thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * A single worker thread: tasks given to runInBackground run one at a time, in the order they
   * were submitted.
   */
  private final ExecutorService background = Executors.newSingleThreadExecutor();
  private AssetConfig assetConfig;
  private DisplayUtil displayUtil;
  private String appKey;
  private String appSecret;
  private String accessToken;
  private String accessTokenSecret;
  private boolean loggedIn;
  private boolean loading;
  private Player currentPlayer;
  private GameInfo game;
  /**
   * The callback of the latest backgroundLogin; once it is replaced by a newer one or cleared, the
   * older login's result is no longer delivered.
   */
  private ApiCallback backgroundTask;
  private DGC.ExitCallback exitCallback;
  private LibraryImpl.SnsBinding snsBinding;
  private ResourceUpdateThread resourceUpdate;

  private DGCInternal(Context context)
  {
    instance = this;
    // Only the application context is kept, so the long-lived singleton holds no activity.
    this.context = context.getApplicationContext();
    storage = this.context.getSharedPreferences("dgc_prefs", Context.MODE_PRIVATE);
    assetConfig = new AssetConfig(this.context);
    // The server base URL from the asset settings goes into a static of HttpClient, so every
    // request after construction uses it.
    HttpClient.baseUrl = assetConfig.getConfig("server_base");
    SocialLoginInfo social = assetConfig.getSocialLogin();
    if (social != null)
      SdkConfig.socialLoginCallbackUrl = social.callbackUrl;
    downloadDir = Environment.getExternalStorageDirectory() + "/dgc/download/";
    displayUtil = new DisplayUtil(this.context, ResourceDirs.getResourceDir());
  }

  /**
   * Synchronized so that two threads calling at once still build one instance; later calls ignore
   * the context they pass.
   */
  public static synchronized DGCInternal getInstance(Context context)
  {
    if (instance == null)
      instance = new DGCInternal(context);
    return instance;
  }

  /**
   * Returns null until getInstance(Context) has run, and the static helpers that read instance
   * need that first.
   */
  public static DGCInternal getInstance()
  {
    return instance;
  }

  /** Set up by the game's activity with its credentials; checks the resources once a day. */
  public void init(Activity activity, String appKey, String appSecret)
  {
    this.appKey = appKey;
    this.appSecret = appSecret;
    currentActivity = activity;
    // -1 is getLongPreference's default for a missing key, meaning never checked; 86400000 ms is
    // 24 hours, so a check stored 23 hours ago starts no thread and one stored 25 hours ago does.
    long lastCheck = getLongPreference("key_update_version");
    if (lastCheck == -1L || System.currentTimeMillis() - lastCheck >= 86400000L)
    {
      // The update runs on its own thread; isResLoading reports true until it finishes.
      resourceUpdate = new ResourceUpdateThread("resource-update", activity);
      resourceUpdate.start();
    }
  }

  public void setListener(DGC.GameListener listener)
  {
    this.listener = listener;
  }

  public Context getContext()
  {
    return context;
  }

  public void setCurrentActivity(Activity activity)
  {
    currentActivity = activity;
  }

  public Activity getCurrentActivity()
  {
    return currentActivity;
  }

  public void runOnUiThread(Runnable runnable)
  {
    handler.post(runnable);
  }

  public void runInBackground(Runnable runnable)
  {
    background.execute(runnable);
  }

  /** The SDK's string of that name (res/values), or the name itself. */
  public String getString(String key)
  {
    int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
    // getIdentifier yields 0 for an unknown name, so a missing string shows its key, e.g.
    // "NETWORK_ERROR" itself.
    return id == 0 ? key : context.getString(id);
  }

  public String getLocalizedString(String key)
  {
    return getString(key);
  }

  public Drawable loadDrawable(String file)
  {
    return displayUtil.load(file);
  }

  public Drawable getDrawable(String file)
  {
    return loadDrawable(file);
  }

  public DisplayUtil getDisplayUtil()
  {
    return displayUtil;
  }

  public void makeToast(String message)
  {
    runOnUiThread(new ToastRunnable(this, message));
  }

  public String getErrorMessage(ApiError error)
  {
    // Code -1 or an empty message both give the generic network error string; any other error
    // shows the server's message as it is.
    return error.code == -1 || TextUtils.isEmpty(error.message) ? getString("NETWORK_ERROR") : error.message;
  }

  public String toErrorMessage(RequestError error)
  {
    return getErrorMessage(error);
  }

  /** A setting of assets/skynet_config.txt, "" when absent. */
  public String getConfig(String key)
  {
    return assetConfig.getConfig(key);
  }

  public String getConfigValue(String key)
  {
    return getConfig(key);
  }

  public String getPreference(String key)
  {
    // Gives null for an absent key, where the long variant below gives -1.
    return storage.getString(key, null);
  }

  public void putPreference(String key, String value)
  {
    // commit writes synchronously, so the value is stored when the call returns; the other setters
    // here do the same.
    storage.edit().putString(key, value).commit();
  }

  public void removePreference(String key)
  {
    storage.edit().remove(key).commit();
  }

  public long getLongPreference(String key)
  {
    return storage.getLong(key, -1L);
  }

  public void putLongPreference(String key, long value)
  {
    storage.edit().putLong(key, value).commit();
  }

  public Crypto getCipher()
  {
    return new Crypto();
  }

  /** Encrypts what the SDK keeps of the player's passwords, with a key of the app's secret. */
  public final class Crypto
  {
    private String run(int mode, byte[] data) throws Exception
    {
      // The key is the first 16 of the 32 SHA-256 bytes of the app secret, which makes AES-128;
      // decrypt reads what encrypt wrote only under the same secret set by init.
      byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(appSecret).getBytes("UTF-8"));
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
      byte[] out = cipher.doFinal(data);
      // Encrypted bytes become Base64 with no line breaks so they fit a preference string;
      // decrypted bytes turn back into UTF-8 text.
      return mode == Cipher.ENCRYPT_MODE ? Base64.encodeToString(out, Base64.NO_WRAP) : new String(out, "UTF-8");
    }

    public String encrypt(String text)
    {
      try
      {
        return run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"));
      }
      catch (Exception e)
      {
        // Any failure, a null input included, gives null instead of an exception.
        return null;
      }
    }

    public String decrypt(String text)
    {
      try
      {
        // Null passes through as null; bad Base64 or a failing decrypt gives null through the
        // catch.
        return text == null ? null : run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP));
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }

  public void setAccessToken(String token)
  {
    accessToken = token;
  }

  public void setAccessTokenSecret(String tokenSecret)
  {
    accessTokenSecret = tokenSecret;
  }

  public String getAccessToken()
  {
    return accessToken;
  }

  public String getAccessTokenSecret()
  {
    return accessTokenSecret;
  }

  /** Keeps the token pair for the next start (loginWithStoredAccount). */
  public void saveAccessToken(String token, String tokenSecret)
  {
    // Only the stored copy changes; the in-memory pair is set by setAccessToken and
    // setAccessTokenSecret.
    storage.edit().putString("token", token).putString("token_secret", tokenSecret).commit();
  }

  public void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }

  public void clearSession()
  {
    accessToken = null;
    accessTokenSecret = null;
    loggedIn = false;
    currentPlayer = null;
    // The stored pair is removed too, so a later loginWithStoredAccount starts with null tokens.
    storage.edit().remove("token").remove("token_secret").commit();
  }

  /** Loads the player with the token set; the player becomes the current one. */
  public void login(final LibraryImpl.LoginListener listener, boolean showProgress, boolean silent)
  {
    // loading stays true until either callback runs, and isLoading reports it in the meantime.
    loading = true;
    HttpClient.request("GET", "account/resource", new HashMap<String, String>(), 257, 3, new HttpCallback()
    {
      @Override
      public void onSuccess(Object result)
      {
        ResourceResult resource = (ResourceResult) result;
        // Player and game both come from the same account/resource answer, and loadGameData later
        // reads game.id. loggedIn is not changed here: backgroundLogin sets it, and
        // refreshLoginState derives it from the player.
        currentPlayer = resource.player;
        game = resource.gameInfo;
        loading = false;
        listener.onLoginSuccess(resource);
      }

      @Override
      public void onFail(ApiError error)
      {
        loading = false;
        listener.onLoginFailed(error);
      }
    });
  }

  /** Logs in with the token pair saved by the last login. */
  public void loginWithStoredAccount(LibraryImpl.LoginListener listener)
  {
    // A missing key gives a null token, which is still set before the request.
    setAccessToken(storage.getString("token", null));
    setAccessTokenSecret(storage.getString("token_secret", null));
    login(listener, true, false);
  }

  /** Logs in without the dialog; the callback hears the result unless cleared first. */
  public void backgroundLogin(final ApiCallback callback)
  {
    // The callback is stored first so that clearBackgroundTask or a newer backgroundLogin can
    // silence this one; each outcome is passed on only while backgroundTask is still the same
    // object.
    backgroundTask = callback;
    loginWithStoredAccount(new LibraryImpl.LoginListener()
    {
      @Override
      public void onLoginSuccess(ResourceResult result)
      {
        // loggedIn becomes true even when the callback has been cleared, so later calls that check
        // it, such as postMessage, send directly.
        setLoggedIn(true);
        if (backgroundTask == callback)
          callback.onLoginSuccess(result);
      }

      @Override
      public void onLoginFailed(ApiError error)
      {
        if (backgroundTask == callback)
          callback.onLoginFailed(error, 1);
      }
    });
  }

  /** The start of a session: logs in with the saved account and runs the post-login setup. */
  public void autoLogin()
  {
    backgroundLogin(new LoginSuccessHandler(this));
  }

  public void clearBackgroundTask()
  {
    backgroundTask = null;
  }

  /** Opens the account dialog. */
  public void showLoginDialog(Activity activity, String channel, DGC.LoginListener listener)
  {
    // Posted to the main looper, so the dialog can be requested from any thread.
    runOnUiThread(new LoginDialogRunnable(this, activity, channel, listener));
  }

  void onLoginFinished()
  {
    loading = false;
  }

  void refreshLoginState()
  {
    // Logged in exactly when a player is loaded.
    loggedIn = currentPlayer != null;
  }

  /** Reloads the current player from the server. */
  void loadPlayerData()
  {
    // Same request as login, but only the player is replaced: game and loading are left alone, and
    // a failure keeps the old player.
    HttpClient.request("GET", "account/resource", new HashMap<String, String>(), 257, 3, new HttpCallback()
    {
      @Override
      public void onSuccess(Object result)
      {
        currentPlayer = ((ResourceResult) result).player;
      }

      @Override
      public void onFail(ApiError error)
      {
      }
    });
  }

  /** Reads the game's products, so that the shop has them, and fetches the game's pay methods. */
  void loadGameData()
  {
    PaymentAPI.getInstance(context).productsList();
    HashMap<String, String> params = new HashMap<String, String>();
    // game is set only by a successful login; before that it is null and this line throws.
    params.put("game_id", game.id);
    // SaveChooserCallback gets the same preference store that getPaymentOptions reads
    // p_list_chooser from.
    HttpClient.request("GET", "payments/chooser", params, 257, -1, new SaveChooserCallback(this, storage));
  }

  /** Sends the orders saved while offline. */
  void uploadPayProducts()
  {
    // Runs on the single background thread, after any task already queued there.
    runInBackground(new PayProductUploadRunnable(this, context));
  }

  public Player getCurrentPlayer()
  {
    return currentPlayer;
  }

  public boolean canModifyAccount()
  {
    return currentPlayer != null;
  }

  public GameInfo getGame()
  {
    return game;
  }

  public GameInfo getCurrentGame()
  {
    return getGame();
  }

  public String getAppId()
  {
    return appKey;
  }

  public String getMyId()
  {
    // Null while no player is loaded.
    return currentPlayer != null ? currentPlayer.id : null;
  }

  public String getChannelId()
  {
    return getConfig("channel_id");
  }

  public String getDeviceId()
  {
    // The platform's per-device id from Settings.Secure.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public boolean isLoading()
  {
    return loading;
  }

  public boolean isResLoading()
  {
    // False when init started no update thread.
    return resourceUpdate != null && !resourceUpdate.isFinished();
  }

  /** 512: a China Mobile SIM, 515: China Telecom, 0: another. */
  public static int getSupplierId(Context context)
  {
    // The SIM operator code (MCC plus MNC) is matched against two fixed lists; an unlisted or
    // empty code gives 0.
    String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator))
      return 512;
    if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator))
      return 515;
    return 0;
  }

  public static boolean isCustomAmountEnabled()
  {
    // Static, but it reads the instance's settings, so getInstance(Context) must have run; only
    // "true", in any letter case, enables it.
    return "true".equalsIgnoreCase(instance.getConfig("custom_amount"));
  }

  /** Whether the full game is bought. */
  public boolean isActive()
  {
    // False until setActive stores true.
    return storage.getBoolean("active", false);
  }

  public void setActive(boolean active)
  {
    storage.edit().putBoolean("active", active).commit();
  }

  public void setOrderPrice(int productId, float price)
  {
    storage.edit().putFloat("order_price_" + productId, price).commit();
  }

  /** The pay methods the server last listed (p_list_chooser); 1001, China Mobile, before that. */
  public ArrayList<ProductInfo> getPaymentOptions(Item item, int productType, boolean active)
  {
    ArrayList<ProductInfo> options = new ArrayList<ProductInfo>();
    // Kept when nothing is stored yet or the stored JSON has no result.methods.
    String methods = "1001";
    String chooser = getPreference("p_list_chooser");
    try
    {
      if (chooser != null)
        methods = new JSONObject(chooser).getJSONObject("result").getString("methods");
    }
    catch (JSONException e)
    {
    }
    // Methods are comma separated, e.g. "7, 26" gives ids "7" and "26", names from PAY_METHOD_7
    // and PAY_METHOD_26, and images dgc_pay_7.png with dgc_pay_7_down.png for the pressed state.
    for (String method : methods.split(","))
    {
      ProductInfo info = new ProductInfo();
      info.id = method.trim();
      info.name = getString("PAY_METHOD_" + info.id);
      info.normalImage = "dgc_pay_" + info.id + ".png";
      info.pressedImage = "dgc_pay_" + info.id + "_down.png";
      options.add(info);
    }
    return options;
  }

  /** Opens the shop to activate the game with the chosen pay method. */
  public void purchase(ProductInfo method, Item item)
  {
    Intent intent = new Intent(context, PurchageActivity.class);
    // NEW_TASK is needed because the intent is started from the application context, not from an
    // activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("identifier", item.product.identifier);
    intent.putExtra("is_active", true);
    intent.putExtra("method", method.id);
    intent.putExtra("product_type", 1);
    context.startActivity(intent);
    // Each known method id maps to a tracking event code, e.g. "26" tracks "10"; any other id
    // tracks nothing, and the shop has been started either way.
    String event = method.id.equals("7") ? "11" : method.id.equals("26") ? "10"
                   : method.id.equals("31") ? "08" : method.id.equals("1001") ? "09" : null;
    if (event != null)
      EventTracker.trackEvent(event);
  }

  /** Sends the purchase SMS; SmsSentReceiver hands its sent result to the callback. */
  public void sendPurchaseSms(Activity activity, String address, String text, ProductInfo.PurchaseCallback callback)
  {
    ProgressDialog progress = ProgressDialog.show(activity, null, getString("MSG_WAIT_FOR_RESPONSE"));
    // The progress dialog and the callback go to the receiver that hears the sent broadcast.
    SmsSentReceiver receiver = new SmsSentReceiver(this, progress, callback);
    // Registering with a flags argument exists only from API 33; there the receiver is not
    // exported, so only broadcasts from inside the app reach it.
    if (Build.VERSION.SDK_INT >= 33)
      context.registerReceiver(receiver, new IntentFilter("DGC_SMS_SENT"), Context.RECEIVER_NOT_EXPORTED);
    else
      context.registerReceiver(receiver, new IntentFilter("DGC_SMS_SENT"));
    // The broadcast is limited to this package and the PendingIntent is immutable; with request
    // code 0 and the same intent, every call shares one PendingIntent.
    PendingIntent sent = PendingIntent.getBroadcast(context, 0,
                         new Intent("DGC_SMS_SENT").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    // No delivery report is requested, only the sent result.
    SmsManager.getDefault().sendTextMessage(address, null, text, sent, null);
  }

  public void goBack(Activity activity)
  {
    activity.finish();
  }

  public void closePurchase(Activity activity)
  {
    // Any pending background login callback is cleared before closing, so its result is no longer
    // delivered.
    clearBackgroundTask();
    activity.finish();
  }

  public DGC.ExitCallback getExitCallback()
  {
    return exitCallback;
  }

  public void setExitCallback(DGC.ExitCallback exitCallback)
  {
    this.exitCallback = exitCallback;
  }

  /** The in-game exit alert: cancel keeps playing, confirm ends the process. */
  public void showExitGameDialog(Activity activity)
  {
    final ExitGameDialog dialog = new ExitGameDialog(activity);
    dialog.setButtonListeners(new ExitAlertClickListener(this, dialog), new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The listener, which may be unset, is told true for a confirmed exit.
        if (listener != null)
          listener.onClickExitGameAlert(true);
        dialog.dismiss();
        // The kill runnable runs at once on the click's thread, after the dialog is dismissed.
        new ProcessKillRunnable(DGCInternal.this).run();
      }
    });
    dialog.show();
  }

  /** Asks for a promotion code and redeems it. */
  public void showRedeemDialog(Activity activity, DGC.RedeemListener redeemListener)
  {
    EditText input = new EditText(activity);
    // The watcher receives this instance, through which it can reach inputDialog.
    input.addTextChangedListener(new PasswordLengthWatcher(this));
    inputDialog = new AlertDialog.Builder(activity).setView(input)
        .setPositiveButton(getString("BTN_SURE"), new RedeemClickListener(this, input, activity, redeemListener))
        .setNegativeButton(getString("CANCEL"), null).show();
    // Dialog buttons exist only after show, so the positive button is disabled here, after show,
    // and redeeming starts off disabled.
    inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
  }

  void showRedeemError(Activity activity, String message)
  {
    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(getString("BTN_SURE"), null).show();
  }

  public void setSnsBinding(LibraryImpl.SnsBinding binding)
  {
    snsBinding = binding;
  }

  /** The players the current player follows. */
  public void getFriends(DGC.getFriendsCallback callback)
  {
    HttpClient.request("GET", "friends/list", new HashMap<String, String>(), 257, 7, new GetFriendsCallbackAdapter(this, callback));
  }

  /** The players who follow the current player. */
  public void getFollowers(DGC.getFollowersCallback callback)
  {
    HttpClient.request("GET", "friends/followers", new HashMap<String, String>(), 257, 7, new GetFollowersCallbackAdapter(this, callback));
  }

  /** The players the current player follows who follow back. */
  public void getBilateral(DGC.getBilateralCallback callback)
  {
    HttpClient.request("GET", "friends/bilateral", new HashMap<String, String>(), 257, 7, new GetBilateralCallbackAdapter(this, callback));
  }

  public void addFriend(String playerId, DGC.addFriendCallback callback)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("player_id", playerId);
    HttpClient.request("POST", "friends/add", params, 4353, -1, new AddFriendCallbackAdapter(this, callback));
  }

  /** Posts a message; made while logged out, it is sent after the next login. */
  public void postMessage(final String message, final DGC.postMessageCallback callback)
  {
    // While logged out, the call is stored as a runnable that calls this method again with the
    // same arguments; if it runs while still logged out, it queues itself once more.
    if (!loggedIn)
    {
      RequestQueue.getInstance().add("postMessage", new Runnable()
      {
        @Override
        public void run()
        {
          postMessage(message, callback);
        }
      });
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("message", message);
    HttpClient.request("POST", "message/post", params, 4353, -1, new PostMessageCallbackAdapter(this, callback));
  }

  /**
   * Changes the player's profile: null values and a negative gender stay as they are. Made while
   * logged out, it is sent after the next login.
   */
  public void updateUserInfo(final String nickname, final int gender, final Date birthday, final String message,
                             final DGC.updateUserInfoCallback callback)
  {
    if (!loggedIn)
    {
      RequestQueue.getInstance().add("updateUserInfo", new Runnable()
      {
        @Override
        public void run()
        {
          updateUserInfo(nickname, gender, birthday, message, callback);
        }
      });
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    // Only the fields given are sent; e.g. gender 0 is sent and -1 is not, and a birthday goes as
    // epoch milliseconds.
    if (nickname != null)
      params.put("nickname", nickname);
    if (gender >= 0)
      params.put("gender", String.valueOf(gender));
    if (birthday != null)
      params.put("birthdate", String.valueOf(birthday.getTime()));
    if (message != null)
      params.put("message", message);
    // The adapter receives the sent parameters along with the original arguments.
    HttpClient.request("POST", "account/update_info", params, 4353, -1,
                       new UpdateUserInfoCallbackAdapter(this, params, nickname, gender, birthday, message, callback));
  }

  /** Unbinds the social account of that type ("sina", "qq", ...). */
  public void unbindSns(String type, DGC.UnBindSNSCallback callback)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("type", type);
    HttpClient.request("POST", "sns/unbind", params, 4353, -1, new UnbindSnsCallbackAdapter(this, callback));
  }

  public void getPlayerScore(String leaderboardId, DGC.GetPlayerScoreCallback callback)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("leaderboard_id", leaderboardId);
    HttpClient.request("GET", "score/get", params, 257, 8, new PlayerScoreCallbackAdapter(this, callback));
  }

  /** Posts a Sina status that mentions the player's Sina friends; failures go to the listener. */
  public void postSinaStatus(String status)
  {
    // The nickname request comes first; SinaNicknameCallback receives the status text along with
    // it.
    HttpClient.request("GET", "sns/get_sns_nickname", new HashMap<String, String>(), 257, -1, new SinaNicknameCallback(this, status));
  }

  void updateSinaStatus(String status)
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("status", status);
    HttpClient.request("POST", "sns/update_status", params, 4353, -1, new RequestCallback()
    {
      @Override
      public void onSuccess(Object result)
      {
      }

      @Override
      public void onFail(RequestError error)
      {
        // Only failures are reported, and only when a listener is set.
        if (listener != null)
          listener.onSinaStatusUpdateFailed(error.message);
      }
    });
  }

  /** Starts a timed play of limit ms, counted down while the game runs. */
  public void startCountdown(long limit)
  {
    // A new limit restarts the count from zero elapsed.
    timeLimit = limit;
    elapsedTime = 0;
    resumeCountdown();
  }

  /** Counts the time that is left down again, after pauseCountdown. */
  public void resumeCountdown()
  {
    // Posted to the main looper; a platform CountDownTimer delivers its ticks on the looper of the
    // thread that creates it.
    runOnUiThread(new TimerStartRunnable(this));
  }

  public void pauseCountdown()
  {
    // Cancelling stops the ticks, so elapsedTime keeps the value of the last tick until the
    // countdown resumes.
    if (countdownTimer != null)
      countdownTimer.cancel();
  }

  /** The play time left, in ms. */
  public long getTimeLeft()
  {
    // Can read up to a second more than the true remainder, because elapsedTime moves only once a
    // second.
    return timeLimit - elapsedTime;
  }

  /** Counts the play time of a timed game down, from timeLimit. */
  final class CountdownTimer
  {
    private CountDownTimer timer;

    void start(long millis)
    {
      // Ticks arrive every 1000 ms.
      timer = new CountDownTimer(millis, 1000L)
      {
        @Override
        public void onTick(long left)
        {
          // This matches the real play time when millis was the time left: e.g. with a limit of
          // 60000 resumed with 45000, a tick with 30000 left sets elapsed to 30000, and
          // getTimeLeft gives 30000.
          elapsedTime = timeLimit - left;
        }

        @Override
        public void onFinish()
        {
          // At the end elapsed equals the limit, so getTimeLeft is 0.
          elapsedTime = timeLimit;
        }
      };
      timer.start();
    }

    void cancel()
    {
      timer.cancel();
    }
  }
}
