/*
 * Loads an AdMob interstitial for MoPub. The load call resolves the ad unit id and starts a
 * request, a() shows it, and b() releases it; events come back through an
 * AdMobInterstitialListener.
 */
package unnamed;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;

import java.util.Map;

class AdMobInterstitialAdapter extends CustomEventInterstitial {
	com.google.android.gms.ads.j interstitialAd;
	CustomEventInterstitialListener listener;
	
	public AdMobInterstitialAdapter() {
	}
	
	@Override
	protected final void a(Context context,
			CustomEventInterstitialListener listener, Map serverExtras, Map localExtras) {
		this.listener = listener;
		String adUnitId = MoPubInterstitialAd.resolveAdUnitId(16, context, listener, localExtras, "adUnitID");
		if (adUnitId != null) {
			// The part after the first semicolon is used, so a combined "abc;xyz" id gives "xyz"
			// here and "abc" to the banner adapter.
			int x = adUnitId.indexOf(';');
			if (x >= 0) {
				adUnitId = adUnitId.substring(x+1);	
			}
			interstitialAd = new com.google.android.gms.ads.j(context);
			interstitialAd.a(adUnitId);
			interstitialAd.a(new AdMobInterstitialListener(this));
			com.google.android.gms.ads.g builder = new com.google.android.gms.ads.g();
			interstitialAd.a(builder.a());
		}
	}

	@Override
	protected final void a() {
		// Shows only when interstitialAd.a() returns true; a throwable from b() is swallowed.
		if ((interstitialAd != null)&&(interstitialAd.a())) {
			try {
				interstitialAd.b();
			} catch (Throwable e) {}
		}
	}
	
	@Override
	protected final void b() {
		// Dropping the SDK listener and both references makes a late AdMobInterstitialListener
		// callback find listener null and forward nothing.
		if (interstitialAd != null) {
			interstitialAd.a((com.google.android.gms.ads.b)null);
			interstitialAd = null;
		}
		listener = null;
	}
}
