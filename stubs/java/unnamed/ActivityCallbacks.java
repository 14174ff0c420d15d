package unnamed;

import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK's kit that GameApplication attaches to each activity. No
 * reports are sent; log writes its breadcrumb to the Android log.
 */
public class ActivityCallbacks {
	public static void log(String message) {
		Log.d("ActivityCallbacks", message);
	}
}
