/*
 * Pre-API-16 invalidation that redraws a view after one animator frame delay and sets or clears
 * fullscreen from setting 4.
 */
package eu.almenex.core.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyInvalidator implements Invalidator {
	@Override
	public final void postInvalidate(View view)
	{
		view.postInvalidateDelayed(ValueAnimator.getFrameDelay());
	}

	@Override
	public final void applyWindowFlags(Activity a)
	{
		// Setting 4 defaults to 1; only 0 turns fullscreen on.
		long setting = SettingsStore.getSetting(4, 1L);
		a.getWindow().setFlags(
			(setting == 0) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	}
}
