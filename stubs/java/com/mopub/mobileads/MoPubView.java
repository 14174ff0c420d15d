package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for MoPub's banner view. No ad server is here, so b() (load) never fills and the view
 * stays empty where the banner would be. c() destroys it.
 */
public class MoPubView extends FrameLayout {
	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setLocalExtras(Map localExtras) {
	}

	public void b() {
	}

	public void c() {
		removeAllViews();
	}
}
