/*
 * Callback with no arguments and no result, run on demand.
 */
package eu.almenex.core.util;

public interface Action {
	public void run();
}
