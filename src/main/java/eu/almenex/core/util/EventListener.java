/*
 * Callback receiving an event id and its argument array from EventBus.
 */
package eu.almenex.core.util;

public interface EventListener {
	public void onEvent(int event, Object[] data);
}
