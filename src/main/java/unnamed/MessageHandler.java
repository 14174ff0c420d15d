/*
 * Base for per-type message handlers registered with MultiplayerManager: subclasses override
 * onSend and onReceive, while the static helpers read and write the shared manager's state and
 * room.
 */
package unnamed;

import java.nio.ByteBuffer;

public class MessageHandler {
	public static int getState() {
		return MultiplayerManager.instance.getState();
	}

	public static void setState(int state) {
		MultiplayerManager.instance.setState(state);
	}

	public void onSend(String sender, int type, ByteBuffer targetBuffer, Object[] data) {
	}

	public void onReceive(String sender, int type, ByteBuffer data) {
	}

	protected final void sendRaw(String target, int type, ByteBuffer data) {
		MultiplayerManager2.instance.putBytes(target, (byte) type, data);
	}

	public static int getRoomId() {
		return MultiplayerManager.instance.getRoomId();
	}
}
