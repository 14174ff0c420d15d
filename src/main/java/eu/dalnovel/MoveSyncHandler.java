package eu.dalnovel;

import java.nio.ByteBuffer;

import unnamed.MessageHandler;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;

public class MoveSyncHandler extends MessageHandler {

	/** Applies a move received from the player whose turn it is
	 */
	@Override
	public final void onReceive(String id, int message, ByteBuffer buffer) {
		if (getState() == MultiplayerManager.STATE_ACTIVE) {
			// Three bytes arrive in the order written by onSend: player (1-based), row, column.
			final int step = buffer.get(); // player
			final byte row = buffer.get();
			final byte col = buffer.get();

			final GameBoard mode = (GameBoard)GameController.instance.settings;

			// Moves are accepted only for the player whose turn it is; players is indexed from 0,
			// hence step-1.
			if (mode.currentPlayer == step) {
				final UndoableGameState player = mode.players[step-1];
				final MultiplayerManager2 network2 = MultiplayerManager2.instance;
				// Only accept the move from the peer owning that player
				if (network2.matchesPeer(player, id)) {
					player.notifyCellSelected(row, col);
				}
			}
		}
	}

	/** Sends a move (player, row, column) to the room.
	 */
	@Override
	public final void onSend(final String id, int message, ByteBuffer buffer, final Object[] args) {
		// Sanity checks
		if (getState() == MultiplayerManager.STATE_ACTIVE && args != null && args.length >= 3) {
			final int roomId = getRoomId();
			final GameBoard mode = (GameBoard)GameController.instance.settings;

			if (roomId == mode.id && (roomId == GameBoard.MODE_MPA || roomId == GameBoard.MODE_MPB)) {
				if (roomId == GameBoard.MODE_MPB) {
					// In room 104 a hint is spent before the eligibility check, so it is spent
					// even when nothing is sent.
					mode.spendHint();
				}
				final int step = (Integer)args[0];
				final int row = (Integer)args[1];
				final int col = (Integer)args[2];
				final MultiplayerManager2 network = MultiplayerManager2.instance;

				if (network.isEligible(mode.players[step-1])) {
					// Row and column are sent as signed bytes, so values above 127 arrive
					// negative.
					buffer.put(/* p */(byte)step);
					buffer.put(/* x */(byte)row);
					buffer.put(/* y */(byte)col);
					sendRaw(id, message, buffer);
				}
			}
		}
	}
}
