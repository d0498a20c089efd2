// Stand-in for Google Play services: remembers, per player, the achievements unlocked and the steps set.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
	private static final Map<String, Set<String>> unlocked = new HashMap<>();
	private static final Map<String, Map<String, Integer>> steps = new HashMap<>();
	private final GoogleSignInAccount account;

	AchievementsClient(GoogleSignInAccount account) {
		this.account = account;
	}

	/**
	 * Returns nothing and applies at once; the real unlockImmediate returns a Task.
	 */
	public void unlockImmediate(String id) {
		Games.check(account);
		synchronized (AchievementsClient.class) {
			unlocked.computeIfAbsent(account.getPlayerId(), k -> new HashSet<>()).add(id);
		}
	}

	/**
	 * Returns nothing; the real method returns a Task<Boolean>.
	 */
	public void setStepsImmediate(String id, int numSteps) {
		Games.check(account);
		synchronized (AchievementsClient.class) {
			steps.computeIfAbsent(account.getPlayerId(), k -> new HashMap<>()).put(id, numSteps);
		}
	}

	/** What the service shows the player: the achievements unlocked. */
	public static synchronized Set<String> unlocked(String playerId) {
		return new HashSet<>(unlocked.getOrDefault(playerId, new HashSet<>()));
	}

	/** What the service shows the player: the steps set for each incremental achievement. */
	public static synchronized Map<String, Integer> steps(String playerId) {
		return new HashMap<>(steps.getOrDefault(playerId, new HashMap<>()));
	}
}
