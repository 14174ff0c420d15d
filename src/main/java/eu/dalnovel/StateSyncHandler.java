/*
 * Exchanges each device's seed and the move values its board has seen, as message code 10. The
 * payload is an int seed, an int count and that many 16-bit values. On receipt the seed goes into
 * remoteSeed, new values merge into the controller's seenValues, and in MODE_MPA's lobby the host
 * then deals the inventory slot from them and starts.
 */
package eu.dalnovel;

import android.util.SparseIntArray;

import java.nio.ByteBuffer;

import unnamed.MessageHandler;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;

public class StateSyncHandler extends MessageHandler {

	/**
	 * Reads the sender's seed and the move values it has seen.
	 */
	@Override
	public final void onReceive(final String text, int code, ByteBuffer buffer) {

		final GameController game = (GameController)GameController.instance;
		final SparseIntArray seenValues = game.seenValues;

		synchronized (this) {
			game.remoteSeed = buffer.getInt();

			// Merge the values not seen yet
			int num = Math.min(buffer.getInt(), buffer.remaining() / 2);
			for (int i=0;i<num;++i) {
				final int value = buffer.getShort() & 0xFFFF;
				if (seenValues.indexOfValue(value) < 0) {
					// Each new value is keyed by the current size, so values keep arrival order.
					seenValues.append(seenValues.size(), value);
				}
			}
		}

		final int roomId = getRoomId();
		final int state = getState();

		if (roomId == GameBoard.MODE_MPA && state == MultiplayerManager.STATE_LOBBY) {
			if (MultiplayerManager2.instance.isLocalHost()) {
				GameBoard.dealSlotFromMoves(game.inventory, roomId, seenValues);

				MultiplayerManager.instance.startIfReady();
			}
		}
	}

	@Override
	public final void onSend(final String device, int code, ByteBuffer buffer, final Object[] args) {
		final int roomId = getRoomId();
		final GameController game = (GameController)GameController.instance;
		final GameBoard board = (GameBoard)(GameBoard.findById(roomId));

		final SparseIntArray seenValues = new SparseIntArray();
		board.collectMoves(seenValues, -1, roomId == GameBoard.MODE_MPA);

		buffer.putInt((game.localSeed = GameScoreRecord.getInstance().scoreA));
		buffer.putInt(seenValues.size());
		for (int i=0, num = seenValues.size();i<num;++i) {
			// The cast keeps the low 16 bits; onReceive masks them back to 0..65535.
			buffer.putShort((short)seenValues.valueAt(i));
		}
		sendRaw(device, code, buffer);
	}
}
