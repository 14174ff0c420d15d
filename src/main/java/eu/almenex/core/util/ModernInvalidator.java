/*
 * Redraws views on the next animation frame, an API 16 call, and applies fullscreen from setting 4
 * as the legacy variant does.
 */
package eu.almenex.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ModernInvalidator implements Invalidator {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public final void postInvalidate(View view)
	{
		view.postInvalidateOnAnimation();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public final void applyWindowFlags(Activity a)
	{
		long setting = SettingsStore.getSetting(4, 1L);
		// Value 0 sets FLAG_FULLSCREEN and any other value clears it, since the mask always covers
		// that flag.
		a.getWindow().setFlags(
			(setting == 0) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	}
}
