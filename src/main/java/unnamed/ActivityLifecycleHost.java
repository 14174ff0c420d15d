/*
 * Registers listeners with the Application as lifecycle callbacks and keeps each wrapper, so that
 * all of them can later be unregistered together.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

class ActivityLifecycleHost {
	/**
	 * Each register call adds a new adapter, and adapters keep the default equals, so registering
	 * one listener twice delivers every event twice.
	 */
	private final Set callbacks = new HashSet();
	private final Application application;
	
	ActivityLifecycleHost(Application app) { application = app; }
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void unregisterAll() {
		for (Object one : callbacks) {
			application.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)one);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final boolean register(ActivityLifecycleListener listener) {
		// Returns false without wrapping when no Application was given, so callers can tell that
		// nothing was registered.
		if (application != null) {
			ActivityLifecycleAdapter wrapper = new ActivityLifecycleAdapter(this, listener);
			application.registerActivityLifecycleCallbacks(wrapper);
			callbacks.add(wrapper);
			return true;
		}
		return false;
	}
}
