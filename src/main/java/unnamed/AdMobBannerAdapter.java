/*
 * Adapts AdMob ads to MoPub custom events. registerAdapters maps MoPub class names to this adapter
 * and to AdMobInterstitialAdapter in the shared factories. a(Context, ...) builds and loads the
 * banner view, and a() tears it down. Load results come back through an AdMobBannerListener, which
 * holds this adapter weakly and reads its listener and adView fields.
 */
package unnamed;

import android.content.Context;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

class AdMobBannerAdapter extends CustomEventBanner {
	com.google.android.gms.ads.i adView;
	CustomEventBannerListener listener;
	
	public AdMobBannerAdapter() {
	}
	
	/**
	 * Registration happens only when string table entry 16 is set. Otherwise these names fall
	 * through to the factories' superclass lookup.
	 */
	public static void registerAdapters() {
		/* When an AdMob id is configured, route the MoPub AdMob
		 * custom events to these adapters.
		 */
		if ((String)GameApplication.instance.stringTable.get(16) != null) {
			MoPubInterstitialAd.bannerFactory.registerClass("admob",AdMobBannerAdapter.class);
			MoPubInterstitialAd.bannerFactory.registerClass("com.mopub.mobileads.GoogleAdMobBanner",AdMobBannerAdapter.class);
			MoPubInterstitialAd.bannerFactory.registerClass("com.mopub.mobileads.GooglePlayServicesBanner",AdMobBannerAdapter.class);
			MoPubInterstitialAd.interstitialFactory.registerClass("admob",AdMobInterstitialAdapter.class);
			MoPubInterstitialAd.interstitialFactory.registerClass("com.mopub.mobileads.GoogleAdMobInterstitial",AdMobInterstitialAdapter.class);
			MoPubInterstitialAd.interstitialFactory.registerClass("com.mopub.mobileads.GooglePlayServicesInterstitial",AdMobInterstitialAdapter.class);
		}
	}
	
	@Override
	protected final void a(Context context,
			CustomEventBannerListener listener, Map serverExtras, Map localExtras) {
		this.listener = listener;
		this.listener = listener;
		// A null id means resolveAdUnitId has already reported ADAPTER_CONFIGURATION_ERROR, so
		// nothing more is sent.
		String adUnitID = MoPubInterstitialAd.resolveAdUnitId(16, context, listener, localExtras,"adUnitID");
		if (adUnitID != null) {
			// The context must be a BaseActivity; resolveAdUnitId only checked that it is an
			// Activity.
			MoPubInterstitialAd ad = (MoPubInterstitialAd)((BaseActivity)context).handler;
			if (ad == null) {
				this.listener.a(MoPubErrorCode.INTERNAL_ERROR);
				return;
			}
			com.google.android.gms.ads.h size = com.google.android.gms.ads.h.a;
			// The tier comes from width in portrait and from height otherwise. 2 selects h.b, 3
			// selects h.d, and any other value keeps h.a; for example, landscape with heightTier 3
			// gives h.d.
			switch (ad.isPortrait() ? ad.widthTier : ad.heightTier) {
			case 2:
				size = com.google.android.gms.ads.h.b;
				break;
			case 3:
				size = com.google.android.gms.ads.h.d;
				break;
			}
			// Only the part before the first semicolon is used, so "abc;xyz" gives "abc".
			// AdMobInterstitialAdapter keeps the part after it.
			int x = adUnitID.indexOf(';');
			if (x >= 0)
				adUnitID = adUnitID.substring(0,x);
	
			adView = new com.google.android.gms.ads.i(context);
			adView.setAdUnitId(adUnitID);
			adView.setAdSize(size);
			adView.setAdListener(new AdMobBannerListener(this));
			com.google.android.gms.ads.g builder = new com.google.android.gms.ads.g();
			adView.a(builder.a());
		}
	}

	
	/**
	 * Clears the SDK listener and detaches the view before destroying it. Nulling adView means a
	 * late AdMobBannerListener callback forwards nothing. Any throwable is swallowed.
	 */
	@Override
	protected final void a() {
		try {
			if (adView != null) {
				adView.setAdListener(null);
				ClearableView.detachFromParent(adView);
				adView.a();
				adView = null;
			}
		} catch (Throwable e) {}
	}
}
