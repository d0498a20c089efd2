// Stand-in for Google Play services: sign-in on a device. It starts signed out; a run or a test says which player the device
// has with setDevicePlayer, and silentSignIn signs that player in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
	private static String devicePlayer;
	static GoogleSignInAccount account;

	private GoogleSignIn() {
	}

	/** The Play Games player signed in on the device, or null for none; a player that leaves the device is signed out of the games service. */
	public static synchronized void setDevicePlayer(String playerId) {
		devicePlayer = playerId;
	}

	static synchronized GoogleSignInAccount signInDevice(GoogleSignInOptions options) {
		if (devicePlayer != null) account = new GoogleSignInAccount(devicePlayer, options.getScopeArray());
		return devicePlayer == null ? null : account;
	}

	/** True while the account is the app's signed-in one and its player is still on the device. */
	public static synchronized boolean isActive(GoogleSignInAccount a) {
		return a != null && a == account && a.playerId.equals(devicePlayer);
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}

	public static boolean hasPermissions(GoogleSignInAccount a, Scope... scopes) {
		// Also requires a to be the last signed-in account; the real check looks only at the
		// scopes granted to a.
		return a != null && a == getLastSignedInAccount(null) && Arrays.asList(a.granted).containsAll(Arrays.asList(scopes));
	}
}
