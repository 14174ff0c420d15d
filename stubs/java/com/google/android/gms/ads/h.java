package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner sizes in dp: a 320x50, b 468x60, d 728x90.
 */
public final class h {
	public static final h a = new h(), b = new h(), d = new h();

	private h() {
	}
}
