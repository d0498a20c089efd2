// Stand-in for Google Play services: the games service's clients for a signed-in account. A call made for an
// account that is not signed in throws SecurityException, as the service does.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	private Games() {
	}

	static void check(GoogleSignInAccount account) {
		if (!GoogleSignIn.isActive(account)) throw new SecurityException("Not signed in when calling API");
	}

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
		return new GamesClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
		return new PlayersClient(account);
	}

	public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
		return new LeaderboardsClient(account);
	}

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		return new AchievementsClient(account);
	}
}
