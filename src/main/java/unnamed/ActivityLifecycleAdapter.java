/*
 * Forwards Android activity lifecycle callbacks to an ActivityLifecycleListener, with one adapter
 * made for each registration by ActivityLifecycleHost.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
	final ActivityLifecycleListener listener;
	final ActivityLifecycleHost host;
	
	ActivityLifecycleAdapter(ActivityLifecycleHost host, ActivityLifecycleListener listener) {
		this.host = host;
		this.listener = listener;
	}
	
	/**
	 * Created, started, resumed, paused and stopped reach the listener; destroyed and
	 * save-instance-state are accepted and dropped, so the listener never hears of them.
	 */
	public void onActivityCreated(Activity activity,Bundle state) { listener.onCreated(activity,state); }
	public void onActivityDestroyed(Activity activity) { }
	public void onActivityPaused(Activity activity) { listener.onPaused(activity); }
	public void onActivityResumed(Activity activity) { listener.onResumed(activity); }
	public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
	public void onActivityStarted(Activity activity) { listener.onStarted(activity); }
	public void onActivityStopped(Activity activity) { listener.onStopped(activity); }
	
}
