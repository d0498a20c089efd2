// Stand-in for Google Play services: silent sign-in of the device's player, and sign-out.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount a = GoogleSignIn.signInDevice(options);
		// Fails with a plain Exception; the real client fails with an ApiException, status code 4.
		return a != null ? Tasks.forResult(a) : Tasks.<GoogleSignInAccount>forException(new Exception("4: SIGN_IN_REQUIRED"));
	}

	public Task<Void> signOut() {
		synchronized (GoogleSignIn.class) {
			GoogleSignIn.account = null;
		}
		return Tasks.forResult(null);
	}
}
