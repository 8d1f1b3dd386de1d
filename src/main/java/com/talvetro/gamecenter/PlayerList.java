/*
 * Adds nothing to an ArrayList of Player except a fixed serial version.
 */
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

import java.util.ArrayList;

public class PlayerList extends ArrayList<Player> {
	private static final long serialVersionUID = 1L;
}
