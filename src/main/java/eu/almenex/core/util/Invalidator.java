/*
 * Contract for scheduling view redraws and applying activity window flags.
 */
package eu.almenex.core.util;

import android.app.Activity;
import android.view.View;

public interface Invalidator {
	public void postInvalidate(View view);
	public void applyWindowFlags(Activity a);
}
