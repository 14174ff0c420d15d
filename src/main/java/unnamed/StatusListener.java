/*
 * Receives MultiplayerManager events: onOpened from broadcast, onClosed from notifyStatus.
 */
package unnamed;

public interface StatusListener {
	public void onOpened(int type, int id, PeerInfo participant, String key);
	public void onClosed(int type, int id, PeerInfo participant, String key);
}
