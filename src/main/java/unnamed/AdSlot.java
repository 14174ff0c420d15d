/*
 * Base for ad sources that serve MoPub interstitials through SlotInterstitial. Each
 * SlotInterstitial lists itself in pendingBySlot under its slot id while loading, and it becomes
 * currentInterstitial while showing. Subclasses report back through the notify methods, which
 * reach only entries owned by this slot.
 */
package unnamed;

import android.util.SparseArray;

import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.Map;

/* Pending and current interstitials are shared across the whole process,
 * so all access to them synchronizes on pendingBySlot.
 */
public abstract class AdSlot {
	protected int slotId;
	
	protected static SlotInterstitial currentInterstitial;
	protected static SparseArray pendingBySlot = new SparseArray();
	
	public AdSlot(int id) {
		slotId = id;
	}
	
	/**
	 * Subclasses override this; the base answer of false makes SlotInterstitial.c() report not
	 * ready.
	 */
	public boolean isReady() { return false; }
	public abstract MoPubErrorCode requestAd(BaseActivity activity);
	public abstract MoPubErrorCode requestAdForId(String adId,BaseActivity activity,Map localExtras);
	
	/**
	 * Notifies each still-waiting entry for this slot id and clears its flag, so an entry hears at
	 * most one result. A null error calls the no-argument a(). Entries stay listed until their b()
	 * removes them.
	 */
	public final void notifyPendingResult(MoPubErrorCode error) {
		synchronized(pendingBySlot) {
			ArrayList pending = (ArrayList)pendingBySlot.get(slotId);
			if (pending != null) {
				for (int i=0; i<pending.size(); i++) {
					SlotInterstitial si = (SlotInterstitial)pending.get(i);
					if (si.waiting) {
						si.waiting = false;
						if (error == null)
							si.listener.a();
						else
							si.listener.a(error);
					}
				}
			}
		}
	}
	/**
	 * A null error calls b() on the current listener, and any other value calls the error
	 * overload. Nothing happens when another slot owns the current interstitial.
	 */
	public final void notifyCurrentResult(MoPubErrorCode error) {
		synchronized(pendingBySlot) {
			if ((currentInterstitial != null)&&(currentInterstitial.owner == this)) {
				if (error == null)
					currentInterstitial.listener.b();
				else
					currentInterstitial.listener.a(error);
			}
		}
	}
	public final void notifyCurrentShown() {
		synchronized(pendingBySlot) {
			if ((currentInterstitial != null)&&(currentInterstitial.owner == this))
				currentInterstitial.listener.c();
		}
	}
	/**
	 * Clears currentInterstitial after notifying, so later calls from this slot do nothing.
	 */
	public final void notifyCurrentDismissed() {
		synchronized(pendingBySlot) {
			if ((currentInterstitial != null)&&(currentInterstitial.owner == this)) {
				currentInterstitial.listener.d();
				currentInterstitial = null;
			}
		}
	}

}
