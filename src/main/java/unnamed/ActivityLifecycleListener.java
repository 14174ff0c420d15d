/*
 * Declares five callbacks, each handed the activity, for its create, start, resume, pause and stop
 * steps; onCreated also receives a Bundle.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the activity events that ActivityLifecycleAdapter forwards.
 */
public interface ActivityLifecycleListener {
	public void onCreated(Activity activity, Bundle state);
	public void onStarted(Activity activity);
	public void onResumed(Activity activity);
	public void onPaused(Activity activity);
	public void onStopped(Activity activity);
}
