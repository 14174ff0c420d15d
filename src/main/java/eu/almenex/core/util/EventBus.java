/*
 * Routes integer events to listeners stored per event in a SparseArray keyed by priority and held
 * by soft references. dispatch calls them in ascending priority and drops entries whose listeners
 * were collected. The most recently constructed bus becomes the static instance that dispatch
 * uses.
 */
package eu.almenex.core.util;

import android.util.SparseArray;

import java.lang.ref.SoftReference;

public class EventBus {
	// Mostly for convenience
	public static EventBus instance = null;
	protected SparseArray listeners = new SparseArray();
	protected SparseArray pending = new SparseArray();

	// Listeners are held by soft references
	public EventBus()
	{
		instance = this;
	}

	public final void addListener(int event, int priority, EventListener l)
	{
		if (l != null) {
			// Test
			SparseArray list = (SparseArray) listeners.get(event);
			if (list == null) {
				listeners.put(event, list = new SparseArray());
			}

			// Find priority
			if (priority < 0) {
				// Re-register at the end, at 1000 or after the last key at or above 1000
				this.removeListener(event, l);
				// A negative priority appends: with keys {5, 1000, 1001} it becomes 1002, and with
				// {5} it becomes 1000.
				priority = (list.size() > 0 && list.keyAt(list.size() - 1) >= 1000) ? list.keyAt(list.size() - 1) + 1 : 1000;
			}

			// Attach if new
			SoftReference prev = (SoftReference) list.get(priority);
			if ((prev == null) || (prev.get() == null)) {
				list.put(priority, new SoftReference(l));
			} else if (prev.get() != l) {
				throw new RuntimeException("Simple event registeration " + event + "; " + priority);
			}
		}
	}

	public final void removeListener(int event, EventListener l)
	{
		// Test
		SparseArray list = (SparseArray) listeners.get(event);
		if (list != null) {
			// Remove matching
			for(int i = 0; i < list.size();) {
				SoftReference item = (SoftReference) list.valueAt(i);
				if ((item == null) || (item.get() == null) || (item.get() == l)) {
					// The index advances only when nothing was removed, since removeAt shifts
					// later entries down.
					list.removeAt(i);
				} else {
					++i;
				}
			}
		}
	}

	public static void dispatch(int event, final Object... data)
	{
		// Test
		SparseArray list = (instance != null) ? (SparseArray) instance.listeners.get(event) : null;
		if (list != null) {
			for(int i = 0; i < list.size();) {
				SoftReference lr = (SoftReference) list.valueAt(i);
				if ((lr == null) || (lr.get() == null)) {
					list.removeAt(i);
				} else {
					((EventListener) lr.get()).onEvent(event, data);
					++i;
				}
			}
		}
	}
}
