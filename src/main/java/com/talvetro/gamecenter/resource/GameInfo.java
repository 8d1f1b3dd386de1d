/*
 * Holds only a game id string, with no logic.
 */
package com.talvetro.gamecenter.resource;

public class GameInfo {
	public String id;
}
