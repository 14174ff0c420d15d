package com.google.android.gms.games;

import android.content.Intent;

/**
 * Stand-in for the Play Games entry class: g is its achievements API and j its leaderboards API,
 * and a(apiClient) gives the intent of that screen, named by its action. The screens live in the
 * Play Games app, which is not here: starting the intent is the host's business.
 */
public final class d {
	public static final d g = new d("achievements"), j = new d("leaderboards");

	private final String screen;

	private d(String screen) {
		this.screen = screen;
	}

	public Intent a(Object apiClient) {
		return new Intent("games.screen." + screen);
	}
}
