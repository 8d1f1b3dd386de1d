// Stand-in for the China Telecom SMS billing SDK (cn.game189.sms), which is not in the tree. It
// sends no SMS: every check answers smsFail unless a test called setPaid(true).
package cn.game189.sms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SMS {

	/** Error code of a fee that was not paid (as SmsManager.RESULT_ERROR_GENERIC_FAILURE). */
	public static final int ERROR_NOT_PAID = 1;

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Returns true: the fee is needed. The result is posted to the listener. */
	public static boolean checkFee(final String feeName, Activity activity,
			final SMSListener listener, String feeCode, String tip, String okText,
			boolean flag) {
		final boolean success = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (success) {
					listener.smsOK(feeName);
				} else {
					listener.smsFail(feeName, ERROR_NOT_PAID);
				}
			}
		});
		return true;
	}
}
