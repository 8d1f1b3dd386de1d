/*
 * Main-looper handler that drives ResourceUpdateThread's dialog and applies its results: it builds
 * the dialog when the first start arrives, sets the percentage from arg1, reloads DisplayUtil from
 * the resource directory on success, and on MSG_FAILED dismisses the dialog, marks the owner
 * finished and resets ResourceDirs. The thread also sends MSG_FAILED when the check chain ends
 * normally, so that code acts as the end signal.
 */
package com.talvetro.update.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gamecenter.ui.ResourceDirs;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DisplayUtil;

final class ResourceUpdateHandler extends Handler {
	private ResourceUpdateThread owner;
	
	ResourceUpdateHandler(ResourceUpdateThread owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case ResourceUpdateThread.MSG_DIALOG_START: // 开始下载
				// The dialog is built once and reused for each version in the chain; only title
				// and progress are reset.
				if (owner.progressDialog == null) {
					owner.progressDialog = new ProgressDialog(owner.context);
					// 设置进度条样式为水平
					owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					owner.progressDialog.setIndeterminate(false);
					owner.progressDialog.setMax(100);
					owner.progressDialog.setCancelable(true);
				}
				owner.progressDialog.setTitle(String.format(DGCInternal.getInstance().getLocalizedString("UPDATEING"), owner.versionInfo.version));
				owner.progressDialog.setProgress(0);
				owner.progressDialog.show();
				break;
			case ResourceUpdateThread.MSG_PROGRESS: // 下载进度
				ActiveWrapper.logError("", "" + msg.arg1);
				// The dialog exists here because the thread sends MSG_DIALOG_START before any
				// progress, and both are queued in order.
				owner.progressDialog.setProgress(msg.arg1);
				break;
			case ResourceUpdateThread.MSG_SUCCESS: // 更新成功
				DisplayUtil displayUtil = DGCInternal.getInstance().getDisplayUtil();
				displayUtil.setResourceDir(ResourceDirs.getResourceDir());
				displayUtil.reload();
				displayUtil.refresh();
				break;
			case ResourceUpdateThread.MSG_FAILED: // 更新结束或失败
				if (owner.progressDialog != null) {
					try {
						owner.progressDialog.dismiss();
					} catch (Exception e){
						
					}
				}
				// This is the value isFinished reports.
				owner.finished = true;
				ResourceDirs.reset();
				break;
			default:
				break;
		}

	}

}
