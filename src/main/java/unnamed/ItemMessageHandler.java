/*
 * Moves the session's SlotGrid between players while in lobby or active state. onSend writes the
 * full grid, names included, and sends it raw; onReceive overwrites the local grid with a full
 * read. Received data is accepted only from the peer named in the grid's subtitle, and only the
 * local host sends, skipping that peer. Both refresh the UI after acting.
 */
package unnamed;

import eu.almenex.core.util.AppUtils;

import java.nio.ByteBuffer;

public class ItemMessageHandler extends MessageHandler {
	@Override
	public final void onReceive(String sender, int type, ByteBuffer data) {
		// read new name/avatars
		SlotGrid inventory = GameSession.instance.inventory;
		int state = getState();
		if ((state == MultiplayerManager.STATE_LOBBY || state == MultiplayerManager.STATE_ACTIVE)
				&& inventory != null
				// only accept from the grid's owner
				&& AppUtils.stringEquals(inventory.subtitle, sender)
		) {
			inventory.readFrom(true, data);
			MultiplayerManager2.instance.refreshUi();
		}
	}

	@Override
	public final void onSend(String sender, int type, ByteBuffer targetBuffer, Object[] data) {
		// send current names/avatars
		SlotGrid inventory = GameSession.instance.inventory;
		int state = getState();
		if ((state == MultiplayerManager.STATE_LOBBY || state == MultiplayerManager.STATE_ACTIVE)
				&& inventory != null
				// not to the grid's owner
				&& !AppUtils.stringEquals(inventory.subtitle, sender)
				// must be the host
				&& MultiplayerManager2.instance.isLocalHost()
		) {
			inventory.writeTo(true, targetBuffer);
			// sendMessage cleared the buffer just before onSend, so it holds only this grid when
			// passed to sendRaw.
			sendRaw(sender, type, targetBuffer);
			MultiplayerManager2.instance.refreshUi();
		}
	}
}
