/*
 * Writes messages to the Android log when their level reaches a threshold fixed at construction,
 * INFO by default.
 */
package unnamed;

import android.util.Log;

public class AdLogger implements AdLogSink {
	private int level;

	public AdLogger(int level) { this.level = level; }
	public AdLogger() { level = Log.INFO; }
	
	/**
	 * The tag is not consulted; with the INFO threshold a DEBUG message is dropped (INFO <= DEBUG
	 * is false) unless force is set.
	 */
	public final boolean isLoggable(String tag,int level) { return this.level <= level; }
	
	public final void println(int level, String tag,String msg) {
		logIfEnabled(level,tag,msg,false);
	}
	
	public final void logIfEnabled(int level,String tag,String msg,boolean force) {
		if (force || isLoggable(tag,level))
			Log.println(level, tag, msg);
	}
}
