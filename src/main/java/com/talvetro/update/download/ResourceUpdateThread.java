/*
 * Asks the server for the resource package after the stored "res_version" (or the SDK build
 * version), downloads it as a zip into ResourceDirs, unzips it there and records the new version,
 * then asks again with that version until the server reports latest. Results reach
 * ResourceUpdateHandler on the main looper as start, progress, success and failure messages; the
 * failure message also closes a normal run. finished is cleared in run and set by the handler.
 */
package com.talvetro.update.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talvetro.gamecenter.bean.ResourceVersionInfo;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gamecenter.ui.ResourceDirs;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.parser.JsonResponseParser;
import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.util.ZipUtils;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.RequestExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;

public final class ResourceUpdateThread extends Thread {
	final static int MSG_DIALOG_START = 100;
	private final static int MSG_DIALOG_SHOW = 100;
	final static int MSG_PROGRESS = 101;
	final static int MSG_SUCCESS = 102;
	final static int MSG_FAILED = 103;
	ProgressDialog progressDialog;
	ResourceVersionInfo versionInfo;
	/**
	 * Cleared at the start of run and set true on the main thread when MSG_FAILED is handled.
	 */
	boolean finished;
	private File apkFile;
	Context context;
	private Handler handler;

	public ResourceUpdateThread(String name, Context context) {
		super(name);
		this.context = context;
		handler = new ResourceUpdateHandler(this, Looper.getMainLooper());
	}

	@Override
	public final void run() {
		super.run();
		finished = false;
		DGCInternal dgcInternal = DGCInternal.getInstance();
		String resourceVersion = dgcInternal.getPreference("res_version");
		if (resourceVersion == null || "".equals(resourceVersion))
			resourceVersion = SdkConfig.sdkBuildVersion;
		checkResourceVersion(resourceVersion);
	}

	private void checkResourceVersion(String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", version);

		HttpRequest req = HttpClient.createRequest("GET",
				"version/checkresource", params,
				4352);
		RequestExecutor respReader = new RequestExecutor(req);
		// An ApiError ends the run with MSG_FAILED; any other response is taken as the JSON body
		// string.
		Object response = respReader.execute(-1);
		if (response instanceof ApiError) {
			handler.sendEmptyMessage(MSG_FAILED);
		} else {
			String jsonStr = (String) response;
			JsonResponseParser jsonParser = new JsonResponseParser(jsonStr);

			try {
				ResourceVersionInfo serverInfo = (ResourceVersionInfo) jsonParser
						.parse();

				if (serverInfo == null) {
					ActiveWrapper.logError("DGC", "version is null");
					handler.sendEmptyMessage(MSG_FAILED);
					return;
				}

				// A download happens only when the server is not at latest and supplies a
				// non-empty URL; versionInfo feeds the dialog title.
				if (!serverInfo.latest && serverInfo.url != null
						&& !serverInfo.url.equals("")) {
					versionInfo = serverInfo;
					// A file at the resource directory plus the version string marks that version
					// as already present, in which case only the preference is updated.
					File file = new File(ResourceDirs.getResourceDir() + serverInfo.version);
					// 检测文件存在
					if (!file.exists()) {
						// 文件不存在更新

						apkFile = new File(ResourceDirs.getResourceDir()
								+ serverInfo.url.substring(serverInfo.url
										.lastIndexOf("/") + 1));

						apkFile.getParentFile().mkdirs();

						// 开始下载
						handler.sendEmptyMessage(MSG_DIALOG_START);

						URL url = new URL(serverInfo.url);
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(10 * 1000);
						connection.connect();
						// this will be useful to display download percentage
						// might be -1: server did not report the length
						int fileLength = connection.getContentLength();

						// download the file
						Log.d("ANDRO_ASYNC", "Lenght of file: "
								+ fileLength);
						InputStream input = new BufferedInputStream(
								connection.getInputStream());
						OutputStream output = new FileOutputStream(
								apkFile.getAbsolutePath());

						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							total += count;
							// publishing the progress....
							Message msg = new Message();
							msg.what = MSG_PROGRESS;
							// One message per 1 KB chunk; e.g. 512,000 of 2,048,000 bytes gives
							// 25, and an unknown length gives 0.
							msg.arg1 = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;

							handler.sendMessage(msg);
							output.write(data, 0, count);
						}

						try {
							ZipUtils.unzip(apkFile.getAbsolutePath(),
									ResourceDirs.getResourceDir());
							// 更新资源版本号
							DGCInternal.getInstance().putPreference("res_version", serverInfo.version);
							apkFile.delete();

							handler.sendEmptyMessage(MSG_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_FAILED);
						}

						output.flush();
						output.close();
						input.close();
					} else {
						// 文件已经存在，本地版本更新
						DGCInternal.getInstance().putPreference("res_version", serverInfo.version);

					}
				}

				// A latest reply or a null version ends the chain and stamps the current time
				// under "key_update_version".
				if (serverInfo.latest || serverInfo.version == null) {
					// finished
					handler.sendEmptyMessage(MSG_FAILED);

					// 记录更新的控制时间
					DGCInternal.getInstance().putLongPreference("key_update_version",
							System.currentTimeMillis()); // 更新控制

				} else {
					// Each newer version means another request and another level of recursion.
					checkResourceVersion(serverInfo.version);
				}
			} catch (IOException e) {
				// IO and JSON errors both end the run with MSG_FAILED.
				handler.sendEmptyMessage(MSG_FAILED);
				e.printStackTrace();
			} catch (JSONException e) {
				handler.sendEmptyMessage(MSG_FAILED);
				e.printStackTrace();
			}
		}

	}

	public final boolean isFinished() {
		return finished;
	}

}
