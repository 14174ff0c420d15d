/*
 * Provides a base Fragment that shows itself through a FragmentTransaction and runs its own exit
 * animation. Back-stacked instances are tagged "fragment_stack" and the others "fragment_widget".
 * findTopFragment returns the "fragment_stack" fragment when the back stack is non-empty;
 * BaseActivity and FragmentLauncher use it to route keys and back presses. onActivityCreated
 * caches the root view as container and registers with a BaseActivity, onDestroyView releases
 * cached bitmaps, and onDetach releases the animator and unregisters. onCreateAnimator builds a
 * TargetedAnimator whose ticks reach onAnimationFinished, which hides and recycles the container
 * at the end of an exit.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import eu.almenex.core.util.AnimatorCallback;
import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.TargetedAnimator;

public class BaseFragment extends Fragment implements AnimatorCallback {
	public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	public static final TimeInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
	public static final TimeInterpolator ACCELERATE_2X_INTERPOLATOR = new AccelerateInterpolator(2.0F);
	public static final TimeInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

	public ViewGroup container;
	protected TargetedAnimator currentAnimator;
	/**
	 * Zero or less means onCreateAnimator returns no custom animator.
	 */
	protected long animDuration;
	/**
	 * Set when the activity is created and reset to 0 when the view is destroyed; canPop requires
	 * it to be positive.
	 */
	protected long viewCreatedTime;
	/**
	 * Minimum number of milliseconds after creation before canPop allows a pop.
	 */
	protected long delayAfterCreate;
	protected int enterAnim;
	protected int exitAnim;
	protected boolean entering;
	/**
	 * When true, showing a fragment of exactly the same class as the current top fragment pops
	 * that top first.
	 */
	protected boolean popExisting = true;
	/**
	 * Stays -1 until a commit. commit returns a back-stack id only when addToBackStack was called,
	 * and a negative value otherwise.
	 */
	protected int backStackId = -1;

	public void onProgress(int samplesDone, int samplesTotal) {
	}

	public final boolean showIn(Context context, int viewId, boolean replaceExisting, boolean stacked) {
		return showInWithArgsAndRemove(context, viewId, replaceExisting, stacked, null, null);
	}

	public final boolean showInWithArgs(Context context, int viewId, boolean replaceExisting, boolean addToBackStack, Bundle args) {
		return showInWithArgsAndRemove(context, viewId, replaceExisting, addToBackStack, args, null);
	}

	/**
	 * Returns false when context is not an Activity or when any step throws, for example
	 * setArguments or commit.
	 */
	public final boolean showInWithArgsAndRemove(Context context, int viewId, boolean replaceExisting, boolean stacked, Bundle args, Fragment toRemove) {
		if(context instanceof Activity) try {
			Activity activity = (Activity)context;
			if(popExisting) {
				BaseFragment existing = findTopFragment(activity);
				if(existing != null && existing.getClass() == this.getClass()) {
					// The pop is immediate, so the new transaction starts from the popped state.
					activity.getFragmentManager().popBackStackImmediate();
				}
			}
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			if(args != null) setArguments(args);
			applyTransaction(ft, viewId, replaceExisting, stacked);
			if(toRemove != null) ft.remove(toRemove);
			final int id = ft.commit();
			// commit only schedules the transaction, but its id is available at once for
			// popToSelf.
			backStackId = id;
			return true;
		} catch(Throwable error) {
		}
		return false;
	}

	private void applyTransaction(FragmentTransaction ft, int viewId, boolean replaceExisting, boolean addToBackStack) {
		// Trims the bitmap cache before each transaction.
		BitmapCache.instance.trimToDefault();
		// The four animation values come back to onCreateAnimator as nextAnim and are stored in
		// exitAnim.
		ft.setCustomAnimations(0, 2, 1, 3);
		// The tag choice ensures that findTopFragment sees back-stacked fragments only.
		if(replaceExisting) ft.replace(viewId, this, addToBackStack ? "fragment_stack" : "fragment_widget");
		else ft.add(viewId, this, addToBackStack ? "fragment_stack" : "fragment_widget");
		if(addToBackStack) {
			ft.addToBackStack(null);
		}
	}

	public final boolean popSelf() {
		try {
			Activity activity = getActivity();
			if(activity != null) {
				// An asynchronous pop: the method returns true once the pop is queued.
				activity.getFragmentManager().popBackStack();
				return true;
			}
		} catch(Throwable error) {
		}
		return false;
	}

	public final boolean popToSelf() {
		try {
			Activity activity = getActivity();
			if(activity != null) {
				FragmentManager fm = activity.getFragmentManager();
				if(backStackId >= 0) {
					// INCLUSIVE also removes this fragment's own entry, together with everything
					// above it.
					fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					return true;
				}
				BaseFragment f;
				// Pops one entry at a time after reading the top. Example: with stack A, B, C and
				// this fragment being B, it reads C and pops, reads B and pops, then stops. On an
				// empty stack the top is null and the loop ends after a single call.
				do {
					f = BaseFragment.findTopFragment(activity);
					fm.popBackStackImmediate();
				} while(f != null && f != this);
				return true;
			}
		} catch(Throwable error) {
		}
		return false;
	}

	public static BaseFragment findTopFragment(Activity activity) {
		if(activity == null) return null;
		BaseFragment result = null;
		FragmentManager fm = activity.getFragmentManager();
		// Returns null when the back stack is empty or the tagged fragment is not a BaseFragment.
		if(fm.getBackStackEntryCount() > 0) {
			Fragment f = fm.findFragmentByTag("fragment_stack");
			if(f instanceof BaseFragment) result = (BaseFragment)f;
		}
		return result;
	}

	public void releaseView() {
		AppUtils.resetViewTree(container);
	}

	public void onAnimate(ChildLayoutGroup group, boolean entering, int dx, int dy, int width, int height) {
	}

	@Override
	public void onTimerTick(TargetedAnimator sender, long time) {
		// Each tick is judged against animDuration as the total length.
		if(onAnimationFinished(sender, time, animDuration)) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The root view is assumed to be a ViewGroup; a different root type would fail this cast.
		container = (ViewGroup)getView();
		viewCreatedTime = AppUtils.now();
		if(getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			activity.addFragment(this);
			MultiplayerManager2.instance.attachActivity(activity);
		}
	}

	@Override
	public void onDestroyView() {
		viewCreatedTime = 0L;
		// Releases this fragment's bitmaps whenever its view goes away, even while the fragment
		// stays attached.
		BitmapCache.instance.releaseForOwner(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if(currentAnimator != null) {
			// Released here so that no tick reaches a detached fragment.
			currentAnimator.release();
			currentAnimator = null;
		}
		if(getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			activity.removeFragment(this);
		}
		super.onDetach();
	}

	/**
	 * By default every key is declined; subclasses override this method and canHandleKey together.
	 */
	public boolean handleKey(int keyCode) {
		return false;
	}

	public boolean canHandleKey(int keyCode) {
		return false;
	}

	// Hides and recycles the view once the exit animation is done; returns false while the view is still shown
	public final boolean onAnimationFinished(TargetedAnimator sender, long time, long total) {
		// Alpha is reset on every tick.
		if(container != null) container.setAlpha(1F);
		// An exit ends when the container is gone, detached, or the elapsed time equals the total.
		// Example: with animDuration 300, an exit tick at 0 with the container attached returns
		// false; the tick at 300 hides the children, recycles the container and returns true.
		if(!entering && (container == null || container.getParent() == null || time == total)) {
			sender.release();
			if(currentAnimator == sender) currentAnimator = null;
			if(container != null) {
				final int count = container.getChildCount();
				for(int i = 0; i < count; i++) container.getChildAt(i).setVisibility(View.INVISIBLE);
				container.setVisibility(View.INVISIBLE);
				ClearableView.recycleView(container);
				container.requestLayout();
			}
			container = null;
		} else {
			// An entering animation only clears currentAnimator at its end, and it reports true
			// only if there is no container.
			if(time == total && currentAnimator == sender) currentAnimator = null;
			return container == null;
		}
		return true;
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		entering = enter;
		enterAnim = transit;
		exitAnim = nextAnim;
		// A still-running previous animator is cancelled before it is replaced.
		if(currentAnimator != null && currentAnimator.isRunning()) currentAnimator.cancel();
		if(animDuration > 0L) {
			currentAnimator = new TargetedAnimator(this, animDuration);
			// The tick at time 0 applies the starting state before the first frame.
			onTimerTick(currentAnimator, 0L);
		} else {
			// Returning null leaves the transition to the framework's default handling.
			currentAnimator = null;
		}
		return currentAnimator;
	}

	public boolean canPop() {
		// Example: with delayAfterCreate 500, a back press 300 ms after creation returns false,
		// while one at 600 ms pops the fragment and returns true.
		if(viewCreatedTime > 0L) {
			long now = AppUtils.now();
			if(now > viewCreatedTime + delayAfterCreate) return popSelf();
		}
		return false;
	}

}
