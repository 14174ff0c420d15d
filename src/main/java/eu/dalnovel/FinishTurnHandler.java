package eu.dalnovel;

import java.nio.ByteBuffer;

import unnamed.MessageHandler;
import unnamed.MultiplayerManager;

/**
 * Type 14, no payload: the sender's time ran out or it resigned, so the receiving seat wins
 * (finishTurn makes the sender lose on its side).
 */
public class FinishTurnHandler extends MessageHandler {

	@Override
	public final void onReceive(String sender, int type, ByteBuffer data) {
		if (getState() == MultiplayerManager.STATE_ACTIVE) {
			((GameBoard)GameBoard.findById(getRoomId())).startHintPhase(64);
			GameController.refreshBoardView();
		}
	}

	@Override
	public final void onSend(String target, int type, ByteBuffer buffer, Object[] args) {
		if (getState() == MultiplayerManager.STATE_ACTIVE) {
			sendRaw(target, type, buffer);
		}
	}
}
