/*
 * Relays AdMob interstitial events to the MoPub listener of a weakly held AdMobInterstitialAdapter
 * and maps integer failure codes to MoPubErrorCode. Every forward is wrapped, so a throwable from
 * the MoPub side is swallowed instead of being thrown back into the ads callback.
 */
package unnamed;

import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;

class AdMobInterstitialListener extends com.google.android.gms.ads.b {
	public WeakReference adRef;
	public AdMobInterstitialListener(AdMobInterstitialAdapter ad) {
		adRef = new WeakReference(ad);
	}
	public final void a() {
		// Forwards only when the adapter, its listener and interstitialAd are all present, so
		// nothing is sent after the adapter's b().
		AdMobInterstitialAdapter ad = (AdMobInterstitialAdapter)adRef.get();
		if ((ad != null)&&(ad.listener != null)&&(ad.interstitialAd != null))
			try {
				ad.listener.a();
			} catch (Throwable e) {}
	}
	public final void a(int x) {
		if ((adRef.get()!= null)&&(((AdMobInterstitialAdapter)adRef.get()).listener != null)) {
			MoPubErrorCode code = MoPubErrorCode.NETWORK_NO_FILL;
			// Uses the same mapping as the banner listener: 0 to 3 select the codes below, and any
			// other value reports NETWORK_NO_FILL.
			switch (x) {
			case 0:
				code = MoPubErrorCode.INTERNAL_ERROR;
				break;
			case 1:
				code = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
				break;
			case 2:
				code = MoPubErrorCode.NETWORK_TIMEOUT;
				break;
			case 3:
				code = MoPubErrorCode.NETWORK_NO_FILL;
				break;
			}
			try {
				((AdMobInterstitialAdapter)adRef.get()).listener.a(code);
			} catch (Throwable e) {}
		}
	}
	public final void b() {
		if ((adRef.get()!= null)&&(((AdMobInterstitialAdapter)adRef.get()).listener != null))
			try {
				((AdMobInterstitialAdapter)adRef.get()).listener.b();
			} catch (Throwable e) {}
	}
	/**
	 * c() forwards to the listener's d(), and d() forwards to its c(), so the pairing does not
	 * follow the method names.
	 */
	public final void c() {
		if ((adRef.get()!= null)&&(((AdMobInterstitialAdapter)adRef.get()).listener != null))
			try {
				((AdMobInterstitialAdapter)adRef.get()).listener.d();
			} catch (Throwable e) {}
	}
	public final void d() {
		if ((adRef.get()!= null)&&(((AdMobInterstitialAdapter)adRef.get()).listener != null))
			try {
				((AdMobInterstitialAdapter)adRef.get()).listener.c();
			} catch (Throwable e) {}
	}
}
