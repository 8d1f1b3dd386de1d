/*
 * Runs on the main looper and turns FileDownloadThread's message codes into progress-dialog
 * changes and owner callbacks: -1 cancel, -2 error with its text in obj, 0 start, 1 progress, 2
 * complete. It reads the owner's package-private fields directly, after the download thread has
 * written them.
 */
package com.talvetro.update.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.ui.ActiveWrapper;

final class DownloadHandler extends Handler {
	private FileDownloadThread owner;
	
	DownloadHandler(FileDownloadThread owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// This is the looper's thread, not the download thread; if its interrupt flag is set, the
		// message is dropped.
		Thread curThread = Thread.currentThread();
		if(curThread.isInterrupted())
			return;
		
		switch (msg.what) {
		case -1: // 取消
			ActiveWrapper.logError("DownloadThread", "download canceled");
			if(owner.showProgress) {
				try {
					owner.progressDialog.dismiss();
				} catch (Exception e) {
					if(SdkConfig.debugMode)
						e.printStackTrace();
				}
			}

			FileDownloadThread.onDownloadCancelled();
			break;
		case -2: // 出错
			ActiveWrapper.logError("DownloadThread", "download failed");
			if(owner.showProgress){
				try{
				owner.progressDialog.dismiss();
				} catch (Exception e) {
					if(SdkConfig.debugMode)
						e.printStackTrace();
				}
			}

			owner.onDownloadFailed((String) msg.obj);
			break;
		case 0: // 下载开始
			ActiveWrapper.logError("DownloadThread", "download start...");
			// The dialog is shown only when the owner asked for progress and totalSize is not -1.
			if (-1 != owner.totalSize) {
				if(owner.showProgress){
					try{
						owner.progressDialog.show();
					} catch (Exception e) {
						if(SdkConfig.debugMode)
							e.printStackTrace();
					}
						
					}
			}

			break;
		case 1: // 下载中
			if (-1 != owner.totalSize) {
				// 100L makes the product a long so large sizes cannot overflow int; e.g. 3,000,000
				// of 12,000,000 bytes gives 25.
				int percent = (int) (100L * owner.downloadedSize / owner.totalSize);
				owner.progressDialog.setProgress(percent);
				ActiveWrapper.logError("DownloadThread",
						"download progress..." + percent);
			}

			break;
		case 2: // 下载完成
			ActiveWrapper.logError("DownloadThread", "download suc");
			// Unlike the cancel and error paths, completion dismisses the dialog whatever
			// showProgress is, after the callback has run.
			owner.onDownloadComplete(owner.downloadedFile.getAbsolutePath());
			try{
				owner.progressDialog.dismiss();
			}catch (Exception e) {
				if(SdkConfig.debugMode)
					e.printStackTrace();
			}
			break;
		}
		super.handleMessage(msg);
	}

}
