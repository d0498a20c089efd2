// Stand-in for Google Play services: a task's listener.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
