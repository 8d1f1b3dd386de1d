package com.talvetro.gamecenter.resource;

/** What the server answers for a logged-in player. */
public class ResourceResult {
	public Player player;
	public GameInfo gameInfo;
	public Options options;

	/**
	 * Display flags that the server sets for the player.
	 */
	public static class Options {
		public boolean showWelcome;
	}
}
