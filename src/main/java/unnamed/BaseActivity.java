/*
 * Provides a base Activity that owns a Handler, keeps a registry of live BaseFragments, and
 * applies the back-key policy. When the handler is an AdHandler, the lifecycle callbacks forward
 * to it: resume enables refresh, pause disables it, a content change attaches it, a configuration
 * change is passed on, and destroy releases it and nulls the field. BaseFragment joins the
 * registry through addFragment in onActivityCreated and leaves through removeFragment in onDetach.
 * onBitmapsLoaded invalidates the whole view tree and then has each resumed registered fragment
 * release its view. A back press finishes the activity only when neither the AdHandler nor the top
 * back-stack fragment claims it.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import eu.almenex.core.util.AdHandler;
import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.ToastManager;

public class BaseActivity extends Activity implements BitmapListener {
	/**
	 * Static, so one value is shared by every activity instance; 0 means no first press is
	 * pending.
	 */
	protected static long lastBackPressTime = 0L;

	/**
	 * Bit 1 makes onResume query the connection state and bit 8 makes it show the money view.
	 * onResume never clears either bit.
	 */
	public int pendingFlags;
	public int mode;
	/**
	 * Passed to AdHandler.scheduleRequest by setMode. The no-argument constructor sets it to 5,
	 * while the Class constructor leaves it at 0.
	 */
	protected int stateKind;
	/**
	 * This field and contentChildId are handed to AdHandler.attachSized on every onContentChanged,
	 * so set them before calling setContentView.
	 */
	protected int contentSectionId;
	protected int contentChildId;
	/**
	 * Raw list of BaseFragment, created lazily by addFragment; every access synchronizes on the
	 * list itself.
	 */
	private ArrayList _fragments;
	/**
	 * True while resumeFragments loops. During that time removeFragment nulls a slot instead of
	 * shifting the indices.
	 */
	private boolean _iterating;
	/**
	 * Becomes null after onDestroy, which turns postToHandler into a no-op.
	 */
	public Handler handler;
	protected int backPressCount;
	protected long lastBackTimestamp;

	public BaseActivity() {
		stateKind = 5;
		contentChildId = 0;
		contentSectionId = 0;
		handler = new Handler();
	}

	@SuppressWarnings("unchecked")
	public BaseActivity(Class runnerClass) {
		super();
		try {
			// Needs a public no-argument constructor. Any failure, including a class that is not a
			// Handler failing the cast, surfaces as a RuntimeException.
			handler = (Handler)runnerClass.newInstance();
			if(handler instanceof AdHandler) {
				((AdHandler)handler).setActivity(this);
			}
		} catch(Throwable error) {
			throw new RuntimeException("Handler creation");
		}
	}

	public final void setMode(boolean isLocal) {
		// true is sent as 1 and false as 2; a plain Handler ignores the call.
		if(handler instanceof AdHandler) ((AdHandler)handler).scheduleRequest(stateKind, isLocal ? 1 : 2);
	}

	public final void dispatchStop() {
		if(handler instanceof AdHandler) ((AdHandler)handler).markShown();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it comes before any content the subclass sets afterwards.
		InvalidatorHolder.invalidator.applyWindowFlags(this);
		super.onCreate(savedInstanceState);
		if(!GameApplication.instance.trackingEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		if(handler != null) {
			// Passing null drops every pending post and message, so none of them runs on the
			// destroyed activity.
			handler.removeCallbacksAndMessages(null);
			if(handler instanceof AdHandler) ((AdHandler)handler).release();
			handler = null;
		}
		super.onDestroy();
	}

	public void onDataReceived(Object sender) {
	}

	public final void postToHandler(Runnable o) {
		if(handler != null) handler.post(o);
	}

	public final void refreshViews() {
		refreshViewTree(findViewById(android.R.id.content), 0);
	}

	public final void refreshViewsById(int id) {
		refreshViewTree(findViewById(android.R.id.content), id);
	}

	/**
	 * Walks the tree depth-first and keeps descending below a matched view. An id of 0 invalidates
	 * every view; any other id invalidates only views whose getId equals it.
	 */
	public final void refreshViewTree(View v, int id) {
		if(v == null) return;
		if(id == 0 || v.getId() == id) InvalidatorHolder.invalidator.postInvalidate(v);
		if(v instanceof ViewGroup) {
			ViewGroup container = (ViewGroup)v;
			final int count = container.getChildCount();
			for(int i = 0; i < count; i++) refreshViewTree(container.getChildAt(i), id);
		}
	}

	public final void resumeFragments() {
		if(_fragments != null) {
			synchronized(_fragments) {
				_iterating = true;
				// size() is re-read on each pass, and a removal during the loop only nulls a slot,
				// so the indices stay valid.
				for(int j = 0; j < _fragments.size(); j++) {
					BaseFragment f = (BaseFragment)_fragments.get(j);
					if(f == null) continue;
					try {
						// Only resumed fragments release their view. The exception from one
						// fragment is swallowed so the remaining fragments are still processed.
						if(!f.isResumed()) continue;
						f.releaseView();
					} catch(Throwable error) {
					}
				}
				// Entries removed during iteration were nulled out; drop them now
				while(_fragments.remove(null));
				_iterating = false;
			}
		}
	}

	public final void addFragment(BaseFragment fragment) {
		// Double-checked creation that locks on the activity, so concurrent first calls create
		// only one list.
		if(_fragments == null) synchronized(this) {
			if(_fragments == null) _fragments = new ArrayList();
		}
		synchronized(_fragments) {
			// A fragment already present, as judged by indexOf, is not added a second time.
			if(_fragments.indexOf(fragment) < 0) _fragments.add(fragment);
		}
	}

	public final void removeFragment(BaseFragment fragment) {
		if(_fragments != null) synchronized(_fragments) {
			// While resumeFragments is iterating, the slot is set to null; that loop purges the
			// nulls when it ends.
			if(_iterating) {
				int i = _fragments.indexOf(fragment);
				if(i >= 0) _fragments.set(i, null);
			} else {
				_fragments.remove(fragment);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 1, 4 and 5 are routed; every other code is ignored here.
		switch(requestCode) {
		case 1: {
			MultiplayerManager2.instance.onActivityResult(requestCode, resultCode, data);
		} break;
		case 4: {
			if(resultCode == RESULT_OK) {
				GameSession.instance.onMultiplayerIntent(data);
			} else {
				GameApplication.instance.isFeatureEnabled(requestCode);
			}
		} break;
		case 5: {
			if(resultCode == RESULT_OK) GameSession.instance.forwardIntent(data); else {
				GameApplication.instance.isFeatureEnabled(requestCode);
			}
		} break;
		}
	}

	/**
	 * Returns false when there is no back-stack fragment; otherwise the top fragment decides.
	 */
	public final boolean handleKeyEvent(int keyCode) {
		BaseFragment f = BaseFragment.findTopFragment(this);
		return f != null ? f.handleKey(keyCode) : false;
	}

	@Override
	public void onResume() {
		InvalidatorHolder.invalidator.applyWindowFlags(this);
		super.onResume();
		// Both flag checks run again on every resume.
		if((pendingFlags&1) != 0) MultiplayerManager2.instance.getConnectionState();
		if(handler instanceof AdHandler) ((AdHandler)handler).enableRefresh();
		if((pendingFlags&8) != 0) MultiplayerManager2.instance.showMoneyView();
		MultiplayerManager2.instance.refreshButtons();
	}

	@Override
	public void onPause() {
		// Refresh is disabled before super.onPause, mirroring onResume, which enables it after
		// super.onResume.
		if(handler instanceof AdHandler) ((AdHandler)handler).disableRefresh();
		super.onPause();
	}

	@Override
	public void onContentChanged() {
		if(handler instanceof AdHandler) ((AdHandler)handler).attachSized(contentSectionId, contentChildId);
		super.onContentChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(handler instanceof AdHandler) ((AdHandler)handler).onConfigChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	public final boolean canHandleKey(int keyCode) {
		BaseFragment f = BaseFragment.findTopFragment(this);
		return f != null && f.canHandleKey(keyCode);
	}

	@Override
	public final void onBitmapsLoaded(long handle, Bitmap background, Bitmap[] top) {
		// Invalidates every view first, then releases the views of the resumed fragments.
		refreshViews();
		resumeFragments();
	}

	// Returns true on the first press (showing the prompt), false when pressed again within 4 seconds
	public static boolean confirmDoubleBackPress(int promptTextId) {
		final long now = SystemClock.uptimeMillis();
		// Example: a press at 10000 ms stores the time and returns true. A press at 12500 is 2500
		// ms later, which is within 4000, so the field resets to 0 and the method returns false. A
		// press at 17000 after that counts as a first press again. A promptTextId of 0 suppresses
		// the toast.
		if(lastBackPressTime == 0 || now - lastBackPressTime > 4000L) {
			lastBackPressTime = now;
			if(promptTextId != 0) ToastManager.showMessage(0,promptTextId, false);
			return true;
		} else {
			lastBackPressTime = 0L;
			return false;
		}
	}

	public final boolean canGoBack() {
		// True only when the handler is an AdHandler whose canShow reports true.
		return handler instanceof AdHandler && ((AdHandler)handler).canShow();
	}

	public final boolean canFragmentBack() {
		BaseFragment f = BaseFragment.findTopFragment(this);
		// BaseFragment.canPop pops the fragment itself when allowed, so this check has a side
		// effect.
		return f != null && f.canPop();
	}

	// Leaves the activity after three presses spaced less than a second apart
	public final boolean handleBackPress() {
		long now = AppUtils.now();
		// The window is measured from the first press, because the timestamp is set only on a
		// reset. Example: presses at 5000, 5600 and 6000 reach a count of 3 and finish the
		// activity. A third press at 6001 would restart the count at 1.
		if(lastBackTimestamp + 1000 < now) {
			lastBackTimestamp = now;
			backPressCount = 1;
		} else {
			if(++backPressCount >= 3) {
				// Calls the superclass method directly, bypassing the overridden onBackPressed
				// policy.
				super.onBackPressed();
				return true;
			}
		}
		return false;
	}

	public final void finishIfAllowed(boolean canPop, boolean canShow, boolean reset) {
		// Short-circuits: canGoBack is asked only when canShow is true, and canFragmentBack only
		// when canPop is true and the ad did not claim the press. The activity finishes only when
		// neither claims it.
		if((!canShow || !canGoBack()) && (!canPop || !canFragmentBack())) {
			// Clears the double-press state before leaving.
			lastBackPressTime = 0L;
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finishIfAllowed(true, true, true);
	}

	public final void popAllBackStack() {
		FragmentManager fragmentManager = getFragmentManager();
		// Pops synchronously until popBackStackImmediate reports an empty stack. Exceptions, such
		// as one thrown after the state is saved, are swallowed.
		try {
			while(fragmentManager.popBackStackImmediate());
		} catch(Throwable error) {
		}
	}

}
