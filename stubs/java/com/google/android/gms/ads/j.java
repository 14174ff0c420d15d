package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdMob's interstitial. No ad server is here, so a(request) never fills: the
 * listener hears a(3), no fill, on the main thread; a() (loaded) stays false and b() (show)
 * shows nothing.
 */
public final class j {
	private b listener;

	public j(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(b listener) {
		this.listener = listener;
	}

	public void a(g request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.a(3);
			}
		});
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
