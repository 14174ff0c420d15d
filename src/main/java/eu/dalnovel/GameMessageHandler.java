package eu.dalnovel;

import java.nio.ByteBuffer;

import unnamed.MessageHandler;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;

/**
 * Type 12: the host sends the whole game (names, seats, board, turn) when the match starts and to
 * a peer who joins later; the others load it and open the game.
 */
public class GameMessageHandler extends MessageHandler {

	@Override
	public final void onReceive(String sender, int type, ByteBuffer data) {
		// Only the host's state is taken.
		if (getState() >= MultiplayerManager.STATE_LOBBY && MultiplayerManager2.instance.isHost(sender)) {
			final GameBoard board = (GameBoard)GameBoard.findById(getRoomId());
			if (board != null && board.readState(true, data, 0)) {
				setState(30);
				GameController.instance.allowAction(getRoomId(), false, false);
			}
		}
	}

	@Override
	public final void onSend(String target, int type, ByteBuffer buffer, Object[] args) {
		if (getState() == MultiplayerManager.STATE_ACTIVE && MultiplayerManager2.instance.isLocalHost()) {
			final GameBoard board = (GameBoard)GameBoard.findById(getRoomId());
			if (board != null && board.writeState(true, buffer)) {
				sendRaw(target, type, buffer);
			}
		}
	}
}
