package unnamed;

/**
 * Stand-in for the ad SDK's log sink, the interface AdLogger implements.
 */
public interface AdLogSink {
	boolean isLoggable(String tag, int level);

	void println(int level, String tag, String msg);
}
