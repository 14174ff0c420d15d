package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's custom interstitial event, the base of mediation adapters:
 * a(context, listener, serverExtras, localExtras) loads, a() shows, b() invalidates, c() tells
 * whether the event is ready by itself (no, unless an adapter says so). Its listener hears a()
 * loaded, a(code) failed, b() clicked, c() shown and d() dismissed.
 */
public abstract class CustomEventInterstitial {
	public interface CustomEventInterstitialListener {
		void a();

		void a(MoPubErrorCode code);

		void b();

		void c();

		void d();
	}

	protected abstract void a(Context context, CustomEventInterstitialListener listener, Map serverExtras, Map localExtras);

	protected abstract void a();

	protected abstract void b();

	protected boolean c() {
		return false;
	}
}
