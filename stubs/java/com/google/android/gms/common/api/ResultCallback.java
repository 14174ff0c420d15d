package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' callback that receives the result of an API call.
 */
public interface ResultCallback {
	void onResult(Result result);
}
