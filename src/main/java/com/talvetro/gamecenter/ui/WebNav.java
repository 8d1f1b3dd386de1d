/*
 * Base activity that hosts a web page inside a WebView and bridges it to native code. onCreate
 * registers the allowed action names and waits until DGCInternal has finished loading, then
 * startPage builds the view from the subclass hooks and loads the entrance URL under ResourceDirs'
 * root. The page calls native code through "dgc:" URLs carrying JSON, which dispatch routes by
 * reflection to a whitelisted public method taking a Map. Native code calls back into the page
 * through executeJavascript. Links ending in .apk are downloaded after storage and network checks
 * and then handed to the package installer.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.util.DialUtil;
import com.talvetro.update.download.FileDownloadThread;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebNav  extends Activity {

	protected static final String TAG = "WebNav";

	/**
	 * Whitelist for dispatch: only action names listed here are invoked by reflection. It is
	 * filled by addAction in onCreate.
	 */
	protected List<String> mActionList = new ArrayList<String>();

	protected WebView mWebView;

	/**
	 * 平台的核心逻辑类
	 */
	protected DGCInternal mInternal;
	
	/**
	 * Set only when onCreate found DGCInternal still loading; otherwise it stays null. The page
	 * closes it through the "dismiss" action.
	 */
	ProgressDialog loadingDialog;

	/**
	 * Wrapper WebViewClient
	 */
	private WebNavViewClient webNavClient;

	protected abstract String initEntrance();

	protected abstract WebView initWebView();

	protected abstract View initCustomView();

	protected abstract String initJavaNativeInterface();

	/**
	 * The order matters: actions are registered and the current activity is set before any page
	 * can load. While resources or data are loading, a cancelable progress dialog is shown
	 * (cancelling it finishes the activity). A background thread then polls every 200 ms and calls
	 * startPage on the UI thread once both flags are false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mInternal = DGCInternal.getInstance();

		addAction(mActionList);

		mInternal.setCurrentActivity(this);

		boolean resLoading = mInternal.isResLoading();
		boolean loading = mInternal.isLoading();

		if (resLoading || loading) {
			String msg = resLoading ? mInternal.getString("RES_LOADING") : mInternal.getString("LOADING");

			ProgressDialog pd = new ProgressDialog(this);
			loadingDialog = pd;
			pd.setMessage(msg);
			pd.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			try {
				pd.show();
			} catch (Exception e) {
				if (SdkConfig.debugMode) {
					e.printStackTrace();
				}
			}

			new Thread(new Runnable() {
				public void run() {
					// 等待资源加载完成后再打开页面
					while (mInternal.isResLoading() || mInternal.isLoading()) {
						try {
							Thread.sleep(200l);
						} catch (InterruptedException e) {
							// ignore me
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startPage();
						}
					});
				}
			}).start();
		} else {
			startPage();
		}
	}

	protected boolean needWebView() {
		return true;
	}

	/**
	 * 加载入口页面
	 */
	protected void startPage() {

		// #初始化自定义View
		initView();

		// #初始化入口
		String root = ResourceDirs.getRootUrl();
		String url = initEntrance();

		if (url == null || url.contains("file:///")) {
			url = root + "index.html";
		} else {
			url = root + url;
		}

		// Subclasses that return false from needWebView still get the view built, but no URL is
		// loaded.
		if (needWebView()) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// 创建界面容器
		setContentView(initCustomView());

		// 初始化界面容器里的WebView的代码
		mWebView = initWebView();

		// 初始化WebView对应的配置选项，Setting
		initWebViewSetting();
	}

	/**
	 * 初始化WebView的选项
	 */
	protected void initWebViewSetting() {

		// Requires mWebView, so it runs only after initWebView inside initView.
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setLightTouchEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setSaveFormData(true);
		setting.setSavePassword(true);
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {

			Log.d("test", "sdk version :" + VERSION.SDK_INT);
			// The call goes through reflection, so it is looked up only at run time; any failure
			// is just printed.
			try {
				Class<?> settingsClass = Class.forName("android.webkit.WebSettings");
				Method method = settingsClass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
				method.invoke(setting, false);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		mWebView.requestFocus(View.FOCUS_DOWN);

		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				handleDownload(url);
			}
		});
		webNavClient = createWebNavClient();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(webNavClient);
		mWebView.setWebChromeClient(new WebNavChromeClient());
		// Exposes a NativeObject to page scripts under the name the subclass returns from
		// initJavaNativeInterface.
		mWebView.addJavascriptInterface(new NativeObject(this), initJavaNativeInterface());
	}

	/**
	 * Acts only on URLs ending in .apk (any case). Without mounted external storage it shows a
	 * toast and stops. On Wi-Fi the download starts at once; on any other network a dialog naming
	 * the network asks first.
	 */
	final void handleDownload(final String url) {

		if (url.toLowerCase().endsWith(".apk")) {
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				String msgPrefix = DGCInternal.getInstance().getString("SDCARD_UNAVAILABLE");
				String msgPostfix = DGCInternal.getInstance().getString("DOWNLOAD_REJECT");
				mInternal.makeToast(msgPrefix + msgPostfix);
				return;
			}

			String networkType = DialUtil.getCurrentNetwork(this);
			ActiveWrapper.logError(TAG, networkType);
			if (networkType != null && networkType.toLowerCase().equals("wifi")) {
				this.startDownload(url);
			} else {
				try {
					new Builder(this).setMessage(String.format(DGCInternal.getInstance().getString("DOWNLOAD_TIP"), networkType))
							.setPositiveButton(DGCInternal.getInstance().getString("DOWNLOAD"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									WebNav.this.startDownload(url);
								}
							}).setNegativeButton(DGCInternal.getInstance().getString("CANCEL"), null).show();
				} catch (Exception e) {
					if (SdkConfig.debugMode) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * On completion, the downloaded file is opened with the package-archive MIME type so the
	 * system installer handles it. A failure message is shown as a toast.
	 */
	final void startDownload(final String url) {
		new FileDownloadThread(this, url, true) {
			@Override
			public void onDownloadComplete(String filePath) {
				Uri uri = Uri.fromFile(new File(filePath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onDownloadFailed(String message) {
				mInternal.makeToast(message);
			}
		}.start();
	}

	protected ProgressDialog getLoadingView() {
		return loadingDialog;
	}

	protected WebNavViewClient createWebNavClient() {
		return new WebNavViewClient();
	}

	final class WebNavChromeClient extends WebChromeClient {

		private WebNavChromeClient() {
		}

		@Override
		public final boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public final boolean onJsConfirm(WebView view, final String url, String message, final JsResult result) {

			return super.onJsConfirm(view, url, message, result);
		}


	}

	/**
	 * Routes every URL the page navigates to; returning true means the WebView itself does not
	 * load it.
	 */
	public final class WebNavViewClient extends WebViewClient{

		public WebNavViewClient() {
			super();
		}

		private WebNav webNav = WebNav.this;

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {

			ActiveWrapper.logError(TAG, "shouldOverrideUrlLoading:" + stringUrl);

			Uri uri = Uri.parse(stringUrl);

			// For http, https and file URLs, names ending in apk or zip go to handleDownload,
			// which itself acts only on .apk. File URLs get the default handling, and http/https
			// open in an external activity instead of this WebView.
			if (uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("file")) {
				
				//处理下载
				if(stringUrl.toLowerCase().endsWith("apk") || stringUrl.toLowerCase().endsWith("zip"))
				{
					webNav.handleDownload(stringUrl);
					return true;
				}
				
				if (uri.getScheme().equals("file")) {
					return super.shouldOverrideUrlLoading(view, stringUrl);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					webNav.startActivity(intent);
				} catch (Exception e) {
					if (SdkConfig.debugMode) {
						e.printStackTrace();
					}

				}

			} else if (uri.getScheme().equalsIgnoreCase("DGC")) {
				// The part after the first colon is URL-decoded and parsed as JSON, e.g.
				// dgc:{"actionName":"log","message":"hi"} calls log with that map.
				webNav.dispatch(Uri.decode(stringUrl.substring(stringUrl.indexOf(':') + 1)));
			} else if (stringUrl.matches("(tel:)[0-9]*")) {
				String phone = stringUrl.toLowerCase().replace("tel:", "");
				DialUtil.dial(webNav, phone);
			} else if (stringUrl.startsWith("mailto:")) {

				String mail = stringUrl.replace("mailto:", "");
				DialUtil.sendEmail(webNav, "", mail, null, DGCInternal.getInstance().getString("CHOSE_EMAIL_SEND_MSG"));
			}

			return true;
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			ActiveWrapper.logInfo(TAG, url);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}
	}

	/**
	 * Posts the script to the UI thread through DGCInternal, so it may be called from any thread.
	 */
	public void executeJavascript(final String script) {
		mInternal.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:" + script);
			}
		});

	}

	/**
	 * Wraps the JSON as the single argument, e.g. ("cb", "{\"a\":1}") runs cb({"a":1}).
	 */
	public void executeJavascript(String funcName, String jsonString) {
		String jsFmt = funcName + "(%s)";
		executeJavascript(String.format(jsFmt, jsonString));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;

		// Search is swallowed. Back is passed to the page's DGC.Application.goBack() and does not
		// finish the activity by itself; only returnGame does that.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			executeJavascript("DGC.Application.goBack()");
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Silently ignores unparseable or empty JSON. A map without actionName, or with a name missing
	 * from mActionList, is only logged. Otherwise it calls the public method of that name taking
	 * one Map, passing the whole map, actionName included.
	 */
	public void dispatch(String jsonStr) {

		HashMap<String, Object> data;
		data = parseAction(jsonStr);

		if (data != null && data.size() > 0) {
			String actionName = (String) data.get("actionName");
			if (actionName == null) {
				ActiveWrapper.logError(TAG, "UNHANDLED MESSAGE TYPE");
				return;
			}

			if (mActionList.contains(actionName)) {

				try {
					Method func;
					func = this.getClass().getMethod(actionName, Map.class);
					func.invoke(this, data);

				} catch (NoSuchMethodException e) {
					ActiveWrapper.logError(TAG, "mActionList contains this method, but it is not implemented: " + actionName);
				} catch (Exception e) {
					ActiveWrapper.logError(TAG, "Unhandled Exception: " + e.toString() + "   " + e.getCause());
					if (SdkConfig.debugMode) {
						e.printStackTrace();
					}
				}

			} else {
				ActiveWrapper.logError(TAG, "UNHANDLED ACTION: " + actionName);
			}
		}
	}

	/**
	 * Copies each top-level JSON key into a map; values stay as org.json objects. Returns null if
	 * the string is not a JSON object.
	 */
	protected HashMap<String, Object> parseAction(String jsonStr) {

		HashMap<String, Object> data = new HashMap<String, Object>();

		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			for (Iterator it = jsonData.keys(); it.hasNext();) {
				String key = (String) it.next();
				Object value = jsonData.get(key);
				data.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}

		return data;

	}

	/**
	 * Subclasses can override this to add names, each of which needs a matching public method(Map)
	 * for dispatch to reach it.
	 */
	protected void addAction(List<String> actionList) {
		actionList.add("log");
		actionList.add("changeTitle");
		actionList.add("returnGame");
		actionList.add("getDeviceInfo");
		actionList.add("alert");
		actionList.add("dismiss");
	}

	/**
	 * Log
	 * 
	 * @param para
	 */
	public void log(Map<String, Object> para) {
		// The page's "message" value is logged under the "WEBUI" tag.
		ActiveWrapper.logDebug("WEBUI", (String) para.get("message"));

	}

	/**
	 * The page's title.
	 */
	public void changeTitle(Map<String, String> para) {
		setTitle(para.get("title"));
	}

	/**
	 * Hands the device's model, system version and network to the page's function named callback.
	 */
	public void getDeviceInfo(Map<String, String> para) {
		JSONObject info = new JSONObject();
		try {
			info.put("model", android.os.Build.MODEL).put("os_ver", android.os.Build.VERSION.RELEASE)
					.put("network", DialUtil.getCurrentNetwork(this)).put("sdk_version", SdkConfig.SDK_VERSION);
		} catch (JSONException e) {
		}
		executeJavascript(para.get("callback"), info.toString());
	}

	/**
	 * 返回游戏
	 * 
	 * @param para
	 */
	public void returnGame(Map<String, String> para) {
		// The only action that ends this activity and goes back to the game.
		finish();
	}

	/**
	 * Java层的AlertDialog
	 * 
	 * @param para
	 */
	public void alert(Map<String, String> para) {
		Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(para.get("title"));
		alert.setMessage(para.get("message"));
		alert.setNegativeButton(null, null);
		alert.show();
	}

	/**
	 * The page is ready: closes the loading dialog shown while the SDK was loading.
	 */
	public void dismiss(Map<String, String> para) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Clears FLAG_FULLSCREEN and re-applies the attributes; setToFullScreen below sets the same
	 * bit.
	 */
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	protected void setToFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

}
