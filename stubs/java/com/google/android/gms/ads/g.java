package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request builder. a() builds the request; the request carries no
 * options here, so the built builder stands for it.
 */
public final class g {
	public g a() {
		return this;
	}
}
