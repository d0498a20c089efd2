// Stand-in for Google Play services: one player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * The real LeaderboardScore is an interface.
 */
public class LeaderboardScore {
	private final Player holder;
	private final long rawScore;

	public LeaderboardScore(Player holder, long rawScore) {
		this.holder = holder;
		this.rawScore = rawScore;
	}

	public Player getScoreHolder() {
		return holder;
	}

	public long getRawScore() {
		return rawScore;
	}
}
