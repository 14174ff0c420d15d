/*
 * Declares a single no-argument update method for implementers.
 */
package eu.almenex.core.util;

public interface Updatable {
	public void update();
}
