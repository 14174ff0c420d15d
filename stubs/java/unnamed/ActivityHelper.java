package unnamed;

import android.app.Activity;

/**
 * Stand-in for the crash-reporting SDK's start call, made for each created activity. There is no
 * reporting service here, so attaching does nothing.
 */
public class ActivityHelper {
	public static void attach(Activity activity, ActivityCallbacks kit) {
	}
}
