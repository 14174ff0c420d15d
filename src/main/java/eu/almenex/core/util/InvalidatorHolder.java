/*
 * Picks the on-animation invalidator from API 16 and the delayed one below it; invalidator stays
 * null until init runs.
 */
package eu.almenex.core.util;

import android.os.Build;

public class InvalidatorHolder {
	// Global for convenience
	public static Invalidator invalidator;

	// Select appropriate implementation
	public static void init()
	{
		if (Build.VERSION.SDK_INT >= 16) {
			invalidator = new ModernInvalidator();
		} else {
			invalidator = new LegacyInvalidator();
		}
	}
}
