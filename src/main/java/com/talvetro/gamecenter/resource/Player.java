/*
 * Plain profile fields of one player, with no logic of their own.
 */
package com.talvetro.gamecenter.resource;

import java.util.Date;

public class Player {
	public String id;
	public String nickname;
	public int gender;
	public Date birthday;
	public String message;
	public boolean hasPassword;
	public int totalFriends;
}
