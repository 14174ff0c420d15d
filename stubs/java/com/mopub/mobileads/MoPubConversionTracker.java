package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for MoPub's install tracker: a(context) would report the first start to the ad
 * server, which is not here, so nothing is sent.
 */
public class MoPubConversionTracker {
	public void a(Context context) {
	}
}
