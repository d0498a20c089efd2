// Stand-in for Google Play services: a task's listener.
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
