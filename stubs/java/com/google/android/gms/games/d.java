package com.google.android.gms.games;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Stand-in for the Play Games entry class: g is its achievements API and j its leaderboards API,
 * and a(apiClient) gives the intent of that screen. The screens live in the Play Games app,
 * which is not here, so a(apiClient) fails as a missing activity does.
 */
public final class d {
	public static final d g = new d("achievements"), j = new d("leaderboards");

	private final String screen;

	private d(String screen) {
		this.screen = screen;
	}

	public Intent a(Object apiClient) {
		throw new ActivityNotFoundException("no Play Games app for the " + screen + " screen");
	}
}
