/*
 * Offers lifecycle registration that degrades on old platforms: below ICE_CREAM_SANDWICH no host
 * is made, registerLifecycle returns false, and unregisterLifecycle does nothing.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class LifecycleRegistrar {
	private final Application application;
	private ActivityLifecycleHost lifecycle;
	
	public LifecycleRegistrar(Context context) {
		// The application context is cast, so it must be an Application instance.
		application = (Application)context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			lifecycle = new ActivityLifecycleHost(application);

	}
	
	public final boolean registerLifecycle(ActivityLifecycleListener listener) {
		return (lifecycle != null) && lifecycle.register(listener);
	}
	
	public final void unregisterLifecycle() {
		if (lifecycle != null)
			lifecycle.unregisterAll();
	}
}
