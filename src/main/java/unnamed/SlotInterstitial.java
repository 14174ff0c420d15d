/*
 * MoPub custom event interstitial backed by an AdSlot. Loading lists it in the slot's pending list
 * and asks the slot for an ad; a() claims currentInterstitial and asks the slot to show; b()
 * releases both; c() reports readiness. Every access to the shared pending lists and the current
 * interstitial holds AdSlot.pendingBySlot.
 */
package unnamed;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class SlotInterstitial extends CustomEventInterstitial {
	protected AdSlot owner;
	protected WeakReference activityRef;
	protected CustomEventInterstitialListener listener;
	protected boolean waiting;
	
	public SlotInterstitial(AdSlot owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void a(Context context, CustomEventInterstitialListener listener,
						Map serverExtras, Map localExtras)
	{
		if (!(context instanceof BaseActivity)) {
			listener.a(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		// Slots with an id of 0 or less skip resolution and request with "none". Positive ids
		// resolve through the "id" extra, or else the string table entry equal to the slot id.
		String adUnit = "none";
		int slotId = owner.slotId;
		if (slotId > 0) {
			adUnit = MoPubInterstitialAd.resolveAdUnitId(slotId, context, listener, localExtras);
			if (adUnit == null)
				return;
		}
		BaseActivity activity = (BaseActivity)context;
		waiting = true;
		this.listener = listener;
		activityRef = new WeakReference(activity);
		// The entry is listed and waiting before requestAdForId, so a result that the slot
		// delivers through notifyPendingResult during that call still finds it.
		synchronized(AdSlot.pendingBySlot) {
			ArrayList pending = (ArrayList)AdSlot.pendingBySlot.get(slotId);
			if (pending == null) {
				pending = new ArrayList();
				AdSlot.pendingBySlot.put(slotId, pending);
			}
			pending.add(this);
		}
		MoPubErrorCode error = owner.requestAdForId(adUnit, activity, localExtras);
		// On a synchronous error the entry is unlisted and its fields cleared. The error goes to
		// the parameter, because this.listener is already null.
		if (error != null) {
			waiting = false;
			synchronized(AdSlot.pendingBySlot) {
				ArrayList pending = (ArrayList)AdSlot.pendingBySlot.get(slotId);
				pending.remove(this);
			}
			this.listener = null;
			activityRef = null;
			listener.a(error);
		}
	}
	
	@Override
	protected final void a() {
		BaseActivity activity = null;
		MoPubErrorCode error;
		synchronized(AdSlot.pendingBySlot) {
			// Clears any previous current interstitial first; after b() has nulled listener,
			// nothing is claimed. The lock is reentrant, so the slot may call its notify methods
			// from inside requestAd on this thread.
			AdSlot.currentInterstitial = null;
			if (listener != null) {
				AdSlot.currentInterstitial = this;
				// When the activity has been collected, the request is skipped and NETWORK_NO_FILL
				// is reported.
				if ((activityRef != null)&&((activity = (BaseActivity)activityRef.get()) != null))
					error = owner.requestAd(activity);
				else
					error = MoPubErrorCode.NETWORK_NO_FILL;
				if (error != null) {
					listener.a(error);
					AdSlot.currentInterstitial = null;
				}
			}
		}
	}
	
	@Override
	protected final void b() {
		synchronized(AdSlot.pendingBySlot) {
			if (AdSlot.currentInterstitial == this)
				AdSlot.currentInterstitial = null;
			ArrayList pending = (ArrayList)AdSlot.pendingBySlot.get(owner.slotId);
			if (pending != null)
				pending.remove(this);
		}
		listener = null;
		activityRef = null;
	}
	
	@Override
	protected final boolean c() {
		synchronized(AdSlot.pendingBySlot) {
			// True only while this is the current interstitial and the slot's isReady() agrees,
			// which the base AdSlot never does.
			return (AdSlot.currentInterstitial == this)&&(AdSlot.currentInterstitial.owner.isReady());
		}
	}
}
