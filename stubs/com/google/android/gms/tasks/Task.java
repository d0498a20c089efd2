// Stand-in for Google Play services: a finished call. Its result or failure reaches the listeners later, posted to the
// main looper, never inside the call that adds them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;
	private final Exception exception;

	Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		if (exception == null) post(() -> listener.onSuccess(result));
		return this;
	}

	/**
	 * The activity is ignored; the real listener is removed when the activity stops.
	 */
	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
		return addOnSuccessListener(listener);
	}

	public Task<T> addOnFailureListener(final OnFailureListener listener) {
		if (exception != null) post(() -> listener.onFailure(exception));
		return this;
	}

	/**
	 * Here too the activity is ignored.
	 */
	public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
		post(() -> listener.onComplete(this));
		return this;
	}
}
