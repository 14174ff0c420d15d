/*
 * Drives MoPub ads for the game's AdHandler. onLoad creates and loads one MoPubInterstitial,
 * markShown decides whether to show it, and canAttachTo builds a MoPubView banner. The
 * interstitial listener callbacks update state and ready. Loading the class installs the custom
 * event factories used by the AdMob adapters and SlotInterstitial, which share resolveAdUnitId.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import eu.almenex.core.util.AdHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitialAd extends AdHandler implements MoPubInterstitial.InterstitialAdListener {
	/**
	 * The flag is static, so conversion tracking runs at most once per process, whichever path
	 * reaches it first.
	 */
	public static boolean conversionTracked;
	public static CustomEventBannerFactory bannerFactory = new CustomEventBannerFactory();
	public static CustomEventInterstitialFactory interstitialFactory = new CustomEventInterstitialFactory();
	protected MoPubInterstitial interstitial;
	/** Set while the interstitial is showing: from b() until c(). */
	protected boolean ready;
	public HashMap localExtras = new HashMap();
	
	
	/* Install the custom event factories and register the AdMob adapters.
	 */
	static {
		// Runs on first use of the class and reads GameApplication.instance, so that instance must
		// already exist.
		BannerFactoryBase.setInstance(bannerFactory);
		InterstitialFactoryBase.setInstance(interstitialFactory);
		AdMobBannerAdapter.registerAdapters();
	}
	
	public MoPubInterstitialAd() {
		// Puts this handler into the extras map that canAttachTo hands to each banner view.
		localExtras.put("handler",this);
	}
	
	@Override
	public final void reset() {
		// A failure while tearing down the old interstitial is swallowed and the field is still
		// cleared, so the next onLoad builds a new one.
		if (interstitial != null) {
			try {
				interstitial.l();
			} catch (Throwable e) {}
			interstitial = null;
		}
		super.reset();
	}
	
	@Override
	protected final void onLoad() {
		// The interstitial is built once and reused. When the id or the activity is missing, the
		// early return leaves it null, so the check below runs only on a built interstitial.
		if (interstitial == null) {
			Activity activity = (activityRef != null) ? (Activity)activityRef.get() : null;
			String code = (String)GameApplication.instance.stringTable.get(11);
			
			/* Without an ad unit id or a live activity there is nothing to load.
			 */
			if ((code == null)||(activity == null))
				return;
			trackConversion(activity);
			interstitial = new MoPubInterstitial(activity, code);
			interstitial.a(this);
		}
		if (!interstitial.f())
			interstitial.e();
	}
	
	@Override
	public final boolean markShown() {
		boolean result = false;
		// A show is tried only when state is non-zero, the interstitial is built, its f() is true,
		// isBlocked(32) is false and isStale(pendingDelay) holds. If isBlocked(32) is true the
		// handler resets instead. The result is true only when h() and super.markShown() both
		// succeed.
		if (state != 0) {
			if (interstitial != null) {
				if (interstitial.f()) {
					ShopInventory inv = ShopInventory.getInstance();
					if ((inv != null)&&(inv.isBlocked(32))) {
						reset();
					} else if (isStale(pendingDelay)) {
						if (interstitial.h()) {
							result = super.markShown();
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public final boolean canShow() {
		// Parses as (ready && interstitial != null) ? n() : false, so n() is never called on a
		// null interstitial.
		return ready && interstitial != null ? interstitial.n() : false;
	}
	
	@Override
	protected final boolean canAttachTo(ViewGroup parent) {
		boolean result = false;
		try {
			Activity activity = (activityRef != null) ? (Activity)activityRef.get() : null;
			if (activity == null) {
				viewRef = null;
				return false;
			}
			trackConversion(activity);
			MoPubView view = new MoPubView(activity);
			if (GameApplication.instance.debugBuild)
				view.setBackgroundColor(0x80F00000);
			String code = (String)GameApplication.instance.stringTable.get(10);
			// The view is added to the parent before its ad unit id and extras are set and b() is
			// called. Any throwable in these steps leaves viewRef null and returns false.
			addBannerView(parent,view,isPortrait());
			view.setAdUnitId(code);
			view.setLocalExtras(localExtras);
			view.b();
			viewRef = new WeakReference(view);
			result = true;
		} catch (Throwable e) {
			viewRef = null;
		}
		return result;
	}
	
	@Override
	public final void prepareView(View view) {
		super.prepareView(view);
		try {
			if (view instanceof MoPubView)
				((MoPubView)view).c();
		} catch (Throwable e) {}
	}

	/**
	 * Acts only for the current interstitial while state is 1, and leaves the decision to
	 * markShown.
	 */
	public final void a(MoPubInterstitial ad) {
		if ((interstitial == ad)&&(state == 1))
			markShown();
	}

	public final void a(MoPubInterstitial ad, MoPubErrorCode errorCode) {
		// Any failure resets state to 0, whichever interstitial reported it, so markShown returns
		// false until state changes.
		state = 0;
	}

	public final void b(MoPubInterstitial ad) {
		if (interstitial == ad)
			ready = true;
	}

	public final void c(MoPubInterstitial ad) {
		if (interstitial == ad)
			ready = false;
	}
	
    private void trackConversion(Activity activity) {
    	if (!conversionTracked)
    		try {
    			conversionTracked = true;
    			new MoPubConversionTracker().a(activity);
    		} catch (Throwable e) {}
    }
    
    /**
     * The same lookup using the "id" extra; this is the form SlotInterstitial calls.
     */
    public static String resolveAdUnitId(int combinedCode, Context context,
    		 CustomEventInterstitialListener listener, Map localExtras) {
    	return resolveAdUnitId(combinedCode, context, listener, localExtras, "id");
    }
    
    public static String resolveAdUnitId(int combinedCode, Context context,
    		 CustomEventInterstitialListener listener, Map localExtras, String extraName) {
		// Lookup order is localExtras[extraName], then string table entry combinedCode; for
		// example, extras {"adUnitID": "x"} give "x" without touching the table. A missing id or a
		// non-Activity context reports ADAPTER_CONFIGURATION_ERROR through the listener and
		// returns null, so callers must return without reporting again.
		Activity activity = (context instanceof Activity) ? (Activity)context : null;
		String adUnitId = (localExtras != null) ? (String)localExtras.get(extraName) : null;
		if (adUnitId == null)
			adUnitId = (String)GameApplication.instance.stringTable.get(combinedCode);
		if ((adUnitId == null)||(activity == null)) {
			listener.a(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			adUnitId = null;
		}
		return adUnitId;
	}
    
    public static String resolveAdUnitId(int combinedCode, Context context,
    		CustomEventBannerListener listener, Map localExtras, String extraName) {
		// The banner form of the method above, with the same lookup order and the same error
		// report.
		Activity activity = (context instanceof Activity) ? (Activity)context : null;
		String adUnitId = (localExtras != null) ? (String)localExtras.get(extraName) : null;
		if (adUnitId == null)
			adUnitId = (String)GameApplication.instance.stringTable.get(combinedCode);
		if ((adUnitId == null)||(activity == null)) {
			listener.a(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			adUnitId = null;
		}
		return adUnitId;
	}
}
