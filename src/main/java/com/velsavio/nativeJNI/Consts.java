package com.velsavio.nativeJNI;

/**
 * Billing intent action names as the base code sees them; the GameConsts of both builds declare
 * the same values.
 */
public class Consts {

	public static final String ACTION_CONFIRM_NOTIFICATION = "com.velsavio.MSMfree.CONFIRM_NOTIFICATION";
	public static final String ACTION_GET_PURCHASE_INFORMATION = "com.velsavio.MSMfree.GET_PURCHASE_INFORMATION";
	public static final String ACTION_RESTORE_TRANSACTIONS = "com.velsavio.MSMfree.RESTORE_TRANSACTIONS";

}
