package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for MoPub's custom banner event, the base of mediation adapters:
 * a(context, listener, serverExtras, localExtras) loads, a() invalidates. Its listener hears
 * a(view) loaded, a(code) failed and b() clicked.
 */
public abstract class CustomEventBanner {
	public interface CustomEventBannerListener {
		void a(View view);

		void a(MoPubErrorCode code);

		void b();
	}

	protected abstract void a(Context context, CustomEventBannerListener listener, Map serverExtras, Map localExtras);

	protected abstract void a();
}
