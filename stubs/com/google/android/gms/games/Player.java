// Stand-in for Google Play services: a Play Games player.
package com.google.android.gms.games;

/**
 * A class here; the real Player is an interface.
 */
public class Player {
	private final String playerId;

	public Player(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}
}
