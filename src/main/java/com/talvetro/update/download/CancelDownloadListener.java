/*
 * A dialog button handler that cancels the given download thread whichever button was pressed.
 */
package com.talvetro.update.download;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	private FileDownloadThread thread;

	CancelDownloadListener(FileDownloadThread thread) {
		this.thread = thread;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		thread.cancel();
	}
}
