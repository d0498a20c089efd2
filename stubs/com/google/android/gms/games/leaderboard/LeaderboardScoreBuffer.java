// Stand-in for Google Play services: the scores of one load.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
	private final List<LeaderboardScore> scores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		this.scores = new ArrayList<>(scores);
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int i) {
		return scores.get(i);
	}
}
