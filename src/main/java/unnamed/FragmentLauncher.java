/*
 * Handles clicks by building a new fragment instance and committing it, using the same tags,
 * animations and back-stack rule as BaseFragment.applyTransaction. A click is ignored while a
 * ConfirmDialogFragment is on top. A nonzero requiredStateA requires the application to be online
 * and active, and a nonzero requiredStateB requires a multiplayer connection; a failed check shows
 * a message that carries that value and stops. After any attempt to show the fragment, the weakly
 * held listener is updated.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import eu.almenex.core.util.ToastManager;
import eu.almenex.core.util.Updatable;

public class FragmentLauncher implements View.OnClickListener {
	/**
	 * Instantiated on every click, so it needs a public no-argument constructor.
	 */
	public Class fragmentClass;
	public int containerId;
	public Bundle arguments;
	public boolean replaceExisting;
	public boolean addToBackStack;
	/**
	 * 0 disables the check; any other value is also passed as the message detail.
	 */
	public int requiredStateA = 0;
	public int requiredStateB = 0;
	/**
	 * Weak, so the launcher does not keep the listener alive.
	 */
	protected WeakReference listenerRef;

	@SuppressWarnings("rawtypes")
	public FragmentLauncher(Class fragmentClass, int containerId, Bundle arguments, boolean replaceExisting, boolean addToBackStack) {
		super();
		this.fragmentClass = fragmentClass;
		this.containerId = containerId;
		this.arguments = arguments;
		this.replaceExisting = replaceExisting;
		this.addToBackStack = addToBackStack;
		this.requiredStateB = 0;
		this.requiredStateA = 0;
	}

	@SuppressWarnings("rawtypes")
	public FragmentLauncher(Class fragmentClass, int containerId, Bundle arguments, boolean replaceExisting, boolean addToBackStack, int requiredStateA, int requiredStateB) {
		this(fragmentClass, containerId, arguments, replaceExisting, addToBackStack);
		this.requiredStateA = requiredStateA;
		this.requiredStateB = requiredStateB;
	}

	public final FragmentLauncher withListener(Updatable listener) {
		listenerRef = new WeakReference(listener);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Assumes the view's context is an Activity.
		Activity activity = (Activity)v.getContext();
		if(activity == null || BaseFragment.findTopFragment(activity) instanceof ConfirmDialogFragment) return;
		if(requiredStateA != 0 && !GameApplication.instance.isOnlineAndActive()) {
			ToastManager.showSocialMessageWithDetail(1, requiredStateA);
			return;
		}
		if(requiredStateB != 0 && !MultiplayerManager2.instance.isConnected()) {
			ToastManager.showSocialMessageWithDetail(2, requiredStateB);
			return;
		}
		try {
			BitmapCache.instance.trimToDefault();
			Fragment fragment;
			FragmentTransaction ft;
			ft = ((Activity)v.getContext()).getFragmentManager().beginTransaction();
			// A fresh instance on each click, which avoids re-adding a fragment that is already
			// attached.
			fragment = (Fragment)fragmentClass.newInstance();
			if(arguments != null) fragment.setArguments(arguments);
			ft.setCustomAnimations(0, 2, 1, 3);
			if(replaceExisting) ft.replace(containerId, fragment, addToBackStack ? "fragment_stack" : "fragment_widget");
			else ft.add(containerId, fragment, addToBackStack ? "fragment_stack" : "fragment_widget");
			if(addToBackStack) {
				ft.addToBackStack(null);
			}
			int stackId = ft.commit();
			// Recording the id lets BaseFragment.popToSelf pop straight to this entry.
			if(fragment instanceof BaseFragment) ((BaseFragment)fragment).backStackId = stackId;
		} catch(Throwable error) {
			// A failure is logged, and the listener is still notified afterwards.
			Log.e("FragmentLauncher", "Could not show fragment " + fragmentClass, error);
		}
		try {
			// A listener that has already been collected is skipped, and an exception from update
			// is swallowed.
			if(listenerRef != null && listenerRef.get() != null) ((Updatable)listenerRef.get()).update();
		} catch(Throwable error) {
		}
	}
}
