// Stand-in for the China Mobile billing SDK (cn.emagsoftware.gamebilling), which is not in the
// tree. It bills nothing: every billing view answers onBillingFail() unless a test called
// setPaid(true).
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.emagsoftware.gamebilling.view.BillingView;

public class GameInterface {

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	private static boolean musicEnabled = true;

	/** For tests only. */
	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	/** The result is posted, so it arrives after the caller has shown the view. */
	public static BillingView getBillingView(Activity activity, int type, boolean flag,
			final BillingCallback callback, String code) {
		final boolean success = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (success) {
					callback.onBillingSuccess();
				} else {
					callback.onBillingFail();
				}
			}
		});
		return new BillingView(activity);
	}

	public interface BillingCallback {
		void onBillingSuccess();

		void onBillingFail();

		void onUserOperCancel();
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}
}
