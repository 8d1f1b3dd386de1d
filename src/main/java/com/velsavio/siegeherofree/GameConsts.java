/*
 * Declares string constants naming intent actions for confirming notifications, getting purchase
 * information and restoring transactions, beside the constants inherited from Consts.
 */
package com.velsavio.siegeherofree;

import com.velsavio.nativeJNI.Consts;

public class GameConsts extends Consts  {

	
	public static final String ACTION_CONFIRM_NOTIFICATION = "com.velsavio.MSMfree.CONFIRM_NOTIFICATION";
	public static final String ACTION_GET_PURCHASE_INFORMATION = "com.velsavio.MSMfree.GET_PURCHASE_INFORMATION";
	public static final String ACTION_RESTORE_TRANSACTIONS = "com.velsavio.MSMfree.RESTORE_TRANSACTIONS";
	
}
