/*
 * Relays AdMob banner events to the MoPub listener of the AdMobBannerAdapter that created it,
 * through a weak reference so the adapter can be collected while a request is outstanding.
 */
package unnamed;

import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;

class AdMobBannerListener extends com.google.android.gms.ads.b {
	public WeakReference adRef;
	public AdMobBannerListener(AdMobBannerAdapter ad) {
		adRef = new WeakReference(ad);
	}
	/**
	 * Forwards the view only while the adapter, its listener and adView all exist, so nothing is
	 * sent after the adapter's a() has torn the view down.
	 */
	public final void a() {
		AdMobBannerAdapter ad = (AdMobBannerAdapter)adRef.get();
		if ((ad != null)&&(ad.listener != null)&&(ad.adView != null))
			ad.listener.a(ad.adView);
	}
	public final void a(int x) {
		if ((adRef.get()!= null)&&(((AdMobBannerAdapter)adRef.get()).listener != null)) {
			MoPubErrorCode code = MoPubErrorCode.NETWORK_NO_FILL;
			// Values 0 to 3 map to the codes below; any other value reports NETWORK_NO_FILL.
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
			((AdMobBannerAdapter)adRef.get()).listener.a(code);
		}
	}
	public final void b() {
		if ((adRef.get()!= null)&&(((AdMobBannerAdapter)adRef.get()).listener != null))
			((AdMobBannerAdapter)adRef.get()).listener.b();
	}
	/**
	 * Left empty, so these two events never reach MoPub.
	 */
	public final void c() {
	}
	public final void d() {
	}
}
