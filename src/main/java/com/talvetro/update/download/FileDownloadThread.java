/*
 * Downloads one URL into DGCInternal.downloadDir on its own thread, resuming from a ".tmp" file
 * through an HTTP Range header, and posts status codes to a DownloadHandler on the main looper.
 * run checks the SD card, creates the directory and measures free space, then downloadFile streams
 * the body in 4 KB chunks and renames the temp file once the byte count reaches the total.
 * Subclasses override onDownloadComplete and onDownloadFailed, and cancel sets a volatile flag
 * that the read loop checks after each chunk.
 */
package com.talvetro.update.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.util.DialUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * @desc 文件下载线程
 * 
 */
public class FileDownloadThread extends Thread {
	private static final String TAG = "DownloadThread"; // 打印log的标签
	private static final int PROGRESS_MAX = 100; // 进度条的最大值
	/**
	 * These values must match the literal case numbers in sendErrorMessage.
	 */
	private static int ERROR_CREATE_FILE = 1; // 错误码:创建文件失败
	private static int ERROR_NETWORK = 2; // 错误码:网络错误
	private static int ERROR_NO_SPACE = 3; // 错误码:SD卡空间不足
	private static int ERROR_NO_SDCARD = 4; //错误码：sdcard不可用

	private String url; // 要下载文件的地址

	private Activity activity;
	private String saveDir;
	private int retryCount;

	private long freeSpace; // 剩余空间大小

	File downloadedFile; // 下载的文件
	/**
	 * Full file size: the remote length plus any bytes already resumed, set before the read loop.
	 */
	int totalSize; // 总大小
	/**
	 * Counts bytes in the target file, including a resumed prefix.
	 */
	int downloadedSize; // 已下载大小

	ProgressDialog progressDialog;
	boolean showProgress;

	/**
	 * Bound to the main looper at construction, so every message it handles runs on the UI thread.
	 */
	private Handler handler = new DownloadHandler(this, Looper.getMainLooper());
	/**
	 * volatile so a cancel from another thread is seen by the read loop.
	 */
	private volatile boolean cancelled = false;

	public FileDownloadThread(Activity activity, String url, boolean showProgress) {
		this.activity = activity;
		this.url = url;
		this.showProgress = showProgress;

		progressDialog = new ProgressDialog(this.activity);

		progressDialog.setTitle("游戏更新中....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(PROGRESS_MAX);
		progressDialog.setButton("取消下载", new CancelDownloadListener(this));
		// Not cancelable, so the "取消下载" button is the dialog's only way out.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
	}

	/**
	 * Rebuilds the dialog with the same settings as the constructor.
	 */
	private void createProgressDialog() {
		progressDialog = new ProgressDialog(activity);

		progressDialog.setTitle("游戏更新中....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(PROGRESS_MAX);
		progressDialog.setButton("取消下载", new CancelDownloadListener(this));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
	}

	protected void onDownloadFailed(String message) {

	}

	/**
	 * An unknown code leaves obj null; removeMessages(-2) drops a pending error so only the latest
	 * one is delivered.
	 */
	private void sendErrorMessage(int errorType) {
		String message = null;
		switch (errorType) {
		case 1:
			message = DGCInternal.getInstance().getLocalizedString("CREATE_FILE_FAIL");
			break;
		case 2:
			message = DGCInternal.getInstance().getLocalizedString("NETWORK_ERROR");
			break;
		case 3:
			message = DGCInternal.getInstance().getLocalizedString("SDCARD_NOT_ENOUGH_SPACE");
			break;
		case 4:
			message = "SD卡不可用";
			break;
		}

		Message msg = Message.obtain();
		msg.obj = message;
		msg.what = -2;
		handler.removeMessages(-2);
		handler.sendMessage(msg);
	}

	public void onDownloadComplete(String filePath) {

	}

	public static void onDownloadCancelled() {

	}

	/**
	 * 执行下载
	 * 
	 */
	@Override
	public void run() {
		if (DialUtil.isSdCardAvailable(activity)) {
			saveDir = DGCInternal.downloadDir;
			File file = new File(saveDir);

			if (!file.exists()) {
				if (file.mkdirs() == false) {
					sendErrorMessage(ERROR_CREATE_FILE);
					return;
				}
			}

			// Stays -1 when external storage is not mounted.
			freeSpace = -1;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = statFs.getBlockSize();
				long freeCount = statFs.getAvailableBlocks();

				// Computed in long; e.g. 250,000 free blocks of 4096 bytes give 1,024,000,000
				// bytes.
				freeSpace = freeCount * blockSize;
			}

			try {
				// Any exception from the download, runtime ones included, is reported as a network
				// error.
				downloadFile(url, saveDir);
			} catch (Exception e) {
				sendErrorMessage(ERROR_NETWORK);
				if (SdkConfig.debugMode == true)
					e.printStackTrace();
			}
		} else
			sendErrorMessage(ERROR_NO_SDCARD);
	}

	/**
	 * 获取下载到本地的文件. 该方法必须在下载成功后并回调了onDownloadComplete方法后执行才有意义
	 * 
	 * @return 下载到本地的文件的路径
	 */
	protected final File getDownloadedFile() {
		return downloadedFile;
	}

	private void downloadFile(String url, String saveDir) throws IOException {
		ActiveWrapper.logError(TAG, "url:" + url);
		String saveName = url.substring(url.lastIndexOf("/") + 1, url.length());
		saveName = URLEncoder.encode(saveName);
		if (saveName.length() > 255) {
			saveName = saveName.substring(0, 240);
		}
		File file = new File(saveDir, saveName);
		downloadedFile = file;

		// 文件已经存在
		if (file.exists() && file.length() > 0) {
			handler.removeMessages(2);
			Message msg = Message.obtain(handler, 2);
			handler.sendMessage(msg);

			return;
		}

		File tmpFile = new File(saveDir, saveName + ".tmp");
		boolean append = false;
		// While downloading, downloadedFile points at the temp file; it is switched to the final
		// file after the rename.
		downloadedFile = tmpFile;
		int startLen = 0;
		if (tmpFile.exists()) { // 存在临时文件
			// The resume offset is the existing temp length, e.g. 500,000 bytes gives the header
			// "bytes=500000-".
			startLen = (int) (tmpFile.length());
			append = true;
			ActiveWrapper.logError(TAG, "fileName:" + saveName + " exist startLen:" + startLen);

		} else {
			tmpFile.createNewFile();
		}

		handler.sendEmptyMessage(0); // 下载初始状态

		URL networkURL = new URL(url);
		String net = DialUtil.getNetworkType(activity);

		URLConnection connection = null;
		// WAP-type networks are routed through the system default proxy.
		if (net != null && net.contains("wap")) {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(host, port));
			connection = networkURL.openConnection(proxy);
		} else
			connection = networkURL.openConnection();

		connection.setConnectTimeout(10 * 1000);
		// 断点续传
		if (startLen != -1 && startLen != 0) {
			connection.addRequestProperty("Range", "bytes=" + startLen + "-");
		}

		InputStream ins = connection.getInputStream();
		// 服务器没有按Range只返回剩余部分时, 从头重新下载
		if (append && connection.getHeaderField("Content-Range") == null) {
			append = false;
			startLen = 0;
		}
		long connectTotal = connection.getContentLength();
		// 文件不存在
		if (connectTotal == -1 || connectTotal == 0) {
			cancelled = true;
			ins.close();
			sendErrorMessage(ERROR_NETWORK);
			return;
		}

		// On a resumed request the content length covers only the remaining bytes, so startLen is
		// added back: 1,500,000 + 500,000 gives 2,000,000.
		totalSize = connection.getContentLength() + startLen;
		// The check uses the full size, not just the bytes still to fetch.
		if (freeSpace < totalSize) {
			ins.close();
			sendErrorMessage(ERROR_NO_SPACE);
			return;
		}

		if (ins != null) {
			FileOutputStream fos = new FileOutputStream(downloadedFile, append);

			byte[] buffer = new byte[4096];

			if (append) {
				downloadedSize = startLen;
			}

			int speedReckon = 0;
			while (true) {
				int rdCount = ins.read(buffer);
				if (-1 == rdCount) {
					break;
				}

				fos.write(buffer, 0, rdCount);
				downloadedSize += rdCount;
				speedReckon += rdCount;

				// A progress message goes out every 131,072 bytes (2 × 64 KB); removeMessages(1)
				// keeps at most one pending.
				if (speedReckon >= 2 * 64 * 1024 && !cancelled) {
					speedReckon = 0;

					handler.removeMessages(1);
					Message msg = Message.obtain(handler, 1);
					handler.sendMessage(msg);
				}

				// The chunk already read is written before the flag is checked, so the temp file
				// keeps it for a later resume.
				if (cancelled == true) {
					break;
				}
			}

			// 判断是否下载完毕
			if (totalSize == downloadedSize)
			{
				// String.replace strips every ".tmp" in the path, not only the suffix.
				String absolutePath = downloadedFile.getAbsolutePath();
				if (absolutePath.contains(".tmp")) {
					File completedFile = new File(absolutePath.replace(".tmp", ""));
					downloadedFile.renameTo(completedFile);
					downloadedFile = completedFile;
				}
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			} else if (!cancelled) {
				sendErrorMessage(ERROR_NETWORK);
			}

			try {
				ins.close();
			} catch (Exception e) {
			}

			try {
				fos.close();
			} catch (Exception e) {
			}

		} else {
			sendErrorMessage(ERROR_NETWORK);
		}

	}

	/**
	 * 取消下载
	 * 
	 */
	public final void cancel() {
		// The flag is set first so the loop stops; the -1 message dismisses the dialog on the main
		// thread.
		cancelled = true;
		handler.removeMessages(-1);
		handler.sendEmptyMessage(-1);
	}

}
