// Stand-in for Google Play services: a signed-in account, its Play Games player and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInAccount {
	final String playerId;
	final Scope[] granted;

	GoogleSignInAccount(String playerId, Scope[] granted) {
		this.playerId = playerId;
		this.granted = granted;
	}

	/** The Play Games player of this account (the stand-in keeps one player per account). */
	public String getPlayerId() {
		return playerId;
	}
}
