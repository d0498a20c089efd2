// Stand-in for Google Play services: keeps where the popups would show, and does nothing more.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
	View viewForPopups;
	int gravityForPopups;

	/**
	 * Returns void; the real one returns a Task.
	 */
	public void setViewForPopups(View view) {
		viewForPopups = view;
	}

	public void setGravityForPopups(int gravity) {
		gravityForPopups = gravity;
	}
}
