package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub's interstitial. No ad server is here, so it never fills: e() (load) ends
 * with NETWORK_NO_FILL on the main thread, f() (ready) and h() (show) stay false, nothing is
 * ever shown and n() (showing) is false. l() destroys it.
 */
public class MoPubInterstitial {
	/** a(ad) loaded, a(ad, code) failed, b(ad) shown, c(ad) dismissed. */
	public interface InterstitialAdListener {
		void a(MoPubInterstitial ad);

		void a(MoPubInterstitial ad, MoPubErrorCode code);

		void b(MoPubInterstitial ad);

		void c(MoPubInterstitial ad);
	}

	private InterstitialAdListener listener;
	private boolean destroyed;

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void a(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void e() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.a(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
			}
		});
	}

	public boolean f() {
		return false;
	}

	public boolean h() {
		return false;
	}

	public void l() {
		destroyed = true;
		listener = null;
	}

	public boolean n() {
		return false;
	}
}
