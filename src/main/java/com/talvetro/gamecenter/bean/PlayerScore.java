/*
 * Wraps one long score, set by the constructor and read by getScore.
 */
package com.talvetro.gamecenter.bean;

public class PlayerScore {
	long score;

	public PlayerScore(long score) {
		this.score = score;
	}

	public long getScore() {
		return score;
	}
}
