// Stand-in for Google Play services: leaderboards that keep each player's highest score per leaderboard id while the
// process lives. Only the public collection (0) is open to the app: the friends collection (3) is
// refused, as the service does when nothing grants friends access. setOffline makes every read fail
// as with no network.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
	private static final Map<String, Map<String, Long>> scores = new HashMap<>();
	private static boolean offline;
	private final GoogleSignInAccount account;

	LeaderboardsClient(GoogleSignInAccount account) {
		this.account = account;
	}

	public static synchronized void setOffline(boolean value) {
		offline = value;
	}

	public void submitScore(String leaderboardId, long score) {
		Games.check(account);
		synchronized (LeaderboardsClient.class) {
			// Always keeps the higher score, where the real service follows each leaderboard's
			// sort order and keeps daily, weekly and all-time scores.
			scores.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(account.getPlayerId(), score, Math::max);
		}
	}

	/**
	 * span and forceReload are ignored here; every load sees the same all-time scores.
	 */
	public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
		Games.check(account);
		synchronized (LeaderboardsClient.class) {
			if (offline) return Tasks.forException(new Exception("7: NETWORK_ERROR"));
			if (leaderboardCollection == 3) return Tasks.forException(new Exception("26703: friends list not visible to this game"));
			List<LeaderboardScore> ranked = new ArrayList<>();
			for (Map.Entry<String, Long> e : scores.getOrDefault(leaderboardId, new HashMap<>()).entrySet())
				ranked.add(new LeaderboardScore(new Player(e.getKey()), e.getValue()));
			ranked.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
			int at = 0;
			for (int i = 0; i < ranked.size(); i++)
				if (ranked.get(i).getScoreHolder().getPlayerId().equals(account.getPlayerId())) at = Math.max(0, i - (maxResults - 1) / 2);
			return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(
					new LeaderboardScoreBuffer(ranked.subList(at, Math.min(ranked.size(), at + maxResults))))));
		}
	}

	/**
	 * span and leaderboardCollection are ignored here, unlike the real call.
	 */
	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
		Games.check(account);
		synchronized (LeaderboardsClient.class) {
			if (offline) return Tasks.forException(new Exception("7: NETWORK_ERROR"));
			Long score = scores.getOrDefault(leaderboardId, new HashMap<>()).get(account.getPlayerId());
			return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(new Player(account.getPlayerId()), score)));
		}
	}

	public static class LeaderboardScores {
		private final LeaderboardScoreBuffer buffer;

		LeaderboardScores(LeaderboardScoreBuffer buffer) {
			this.buffer = buffer;
		}

		public LeaderboardScoreBuffer getScores() {
			return buffer;
		}

		/**
		 * Does nothing; the real release frees the loaded data.
		 */
		public void release() {
		}
	}
}
