package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view. No ad server is here, so a(request) never fills: the
 * listener hears a(3), no fill, on the main thread. a() destroys the view.
 */
public class i extends FrameLayout {
	private b listener;
	private boolean destroyed;

	public i(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(h size) {
	}

	public void setAdListener(b listener) {
		this.listener = listener;
	}

	public void a(g request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.a(3);
			}
		});
	}

	public void a() {
		destroyed = true;
		listener = null;
	}
}
