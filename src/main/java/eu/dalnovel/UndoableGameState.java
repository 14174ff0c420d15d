/*
 * Per-player slot of a GameBoard that keeps up to five board snapshots for undo and serializes
 * them with its counters. undo restores the latest snapshot and trims later snapshots from every
 * slot. startAiSearch asks the game for an AI move, and onMoveFound turns the packed result into a
 * cell selection on the board view held through a weak reference. renderBitmap caches the player's
 * icon, keyed by avatar, hint level and amount.
 */
package eu.dalnovel;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;
import unnamed.GameApplication;
import unnamed.ImageRequest;
import unnamed.MultiplayerManager2;
import unnamed.PeerInfo;
import unnamed.Slot;

public class UndoableGameState extends Slot implements AiMoveListener
{
	/**
	 * Zero means no search pending; onMoveFound compares it to drop results from cancelled or
	 * older searches.
	 */
	protected int aiTaskId;
	public int undoCount, stoneCount;
	public boolean flagged;
	public int seatIndex;

	protected GameBoard game;

	/**
	 * Weak references keep the slot from holding the views alive; both may yield null.
	 */
	protected WeakReference listenerRef;
	protected WeakReference boardRef;

	public ImageRequest bitmapCache = new ImageRequest();
	/**
	 * int[85] snapshots, oldest first, at most 5 when filled by saveState.
	 */
	public ArrayList history = new ArrayList();

	public final void reset()
	{
		stoneCount = 5;
		undoCount = 0;
		history.clear();
	}

	@Override
	public final boolean readFrom(boolean b, ByteBuffer buffer)
	{
		if (!super.readFrom(b, buffer))
			return false;

		stoneCount = buffer.get();
		undoCount = buffer.get();

		history.clear();
		// History is stored only when b is false, so readFrom and writeTo must get the same b.
		// Counts are single bytes, which fits the five-entry history.
		if (!b)
		{
			int c = buffer.get();
			for (int i = 0; i < c; i++)
			{
				// 81 board cells followed by the move count and the stone counts of the three players.
				int[] board = new int[85];
				GameBoard.decodeBoard(buffer, board);
				// Cell 81 holds the move count; cells 82 to 84 hold the three players' stone
				// counts.
				board[81] = buffer.getInt();
				board[82] = buffer.get();
				board[83] = buffer.get();
				board[84] = buffer.get();
				history.add(board);
			}
		}

		return true;
	}

	@Override
	public final boolean writeTo(boolean b, ByteBuffer buffer)
	{
		if (!super.writeTo(b, buffer))
			return false;

		buffer.put((byte)stoneCount);
		buffer.put((byte)undoCount);
		if (!b)
		{
			buffer.put((byte)history.size());
			for (int c = history.size(), k = 0; k < c; k++)
			{
				int[] board = (int[])history.get(k);
				GameBoard.encodeBoard(buffer, board);
				buffer.putInt(board[81]);
				buffer.put((byte)board[82]);
				buffer.put((byte)board[83]);
				buffer.put((byte)board[84]);
			}
		}

		return true;
	}

	public final void saveState()
	{
		int[] board;

		// At five entries, the oldest array is reused and removed, keeping the size at 5.
		if (history.size() == 5)
		{
			board = (int[])history.get(0);
			history.remove(0);
		}
		else
			board = new int[85];

		GameBoard.copyBoard(board, game.board);
		board[81] = game.moveCount;
		board[82] = game.players[0].stoneCount;
		board[83] = game.players[1].stoneCount;
		board[84] = game.players[2].stoneCount;
		history.add(board);
	}

	public final int getUndoHintId()
	{
		int state = 0;

		// Returns 0 when undo is allowed; online modes, an empty history or 5 used undos each give
		// a reason string.
		if (game.id == GameBoard.MODE_MPB || game.id == GameBoard.MODE_MPA)
			state = R.string.undo_online;
		else if (history.size() == 0)
			state = R.string.undo_nothing;
		else if (undoCount >= 5)
			state = R.string.undo_limit;

		return state;
	}

	public final int getUndosLeft()
	{
		// -1 online, otherwise 5 minus the used undos floored at 0, e.g. 2 used leaves 3.
		int computerBonus = (game.id == GameBoard.MODE_MPB || game.id == GameBoard.MODE_MPA) ? -1 : (5 - undoCount >= 0 ? 5 - undoCount : 0);
		return computerBonus;
	}

	public final int getUndoLabelId()
	{
		int undosLeft = getUndosLeft();

		if (undosLeft > 5)
			return R.raw.label_undo;

		int[] strings = new int[] {R.raw.label_undo_0, R.raw.label_undo_1, R.raw.label_undo_2, R.raw.label_undo_3, R.raw.label_undo_4, R.raw.label_undo_5};
		// -1 (online) maps to the zero label; 3 left maps to label_undo_3.
		return strings[undosLeft >= 0 ? undosLeft : 0];
	}

	public final boolean undo()
	{
		int c = history.size();
		if (c == 0 || undoCount >= 5)
			return false;

		undoCount++;
		// Restores the newest snapshot of this slot.
		int[] board = (int[])history.get(c - 1);

		GameBoard.copyBoard(game.board, board);
		c = board[81];
		game.moveCount = c;
		// The turn is handed back to this slot.
		game.currentPlayer = slotIndex;

		int i, j;

		for (i = 0; i < 3; i++)
		{
			UndoableGameState slot = game.players[i];
			// Every slot's pending AI search is cancelled before its stone count is restored.
			slot.cancelAiSearch();
			slot.stoneCount = board[i + 82];

			// Drops the states saved at or after the restored move.
			ArrayList history = slot.history;
			// Example: snapshots at moves 10, 13 and 16, restoring 16, remove the 16 entry here
			// and any at 17 in other slots, leaving 10 and 13. The restored snapshot is removed
			// too, since its move count equals c.
			for (j = history.size() - 1; j >= 0; j--)
			{
				int[] saved = (int[])history.get(j);
				if (saved[81] >= c)
					history.remove(j);
				else
					break;
			}
		}

		game.recountSlots();
		game.advanceTurn();

		return true;
	}

	public final void bindListeners(WeakReference boardRef, TimerSlotView timerView)
	{
		this.boardRef = boardRef;
		// The timer view is kept only when a board reference is given.
		listenerRef = boardRef != null ? new WeakReference(timerView) : null;
	}

	public final void startAiSearch()
	{
		TimerSlotView tv = listenerRef != null ? (TimerSlotView)listenerRef.get() : null;
		if (tv != null)
			tv.setValue(3, true);

		// The returned id is stored so cancelAiSearch and onMoveFound can match it; otherwise
		// aiTaskId keeps its old value.
		if (!MultiplayerManager2.instance.matchesRequirement(this) && MultiplayerManager2.instance.isEligible(this))
			aiTaskId = game.computeAiMove(this);
	}

	public final void notifyEnd()
	{
		TimerSlotView tv = listenerRef != null ? (TimerSlotView)listenerRef.get() : null;
		if (tv != null)
			tv.clearPending();
	}

	public final void cancelAiSearch()
	{
		notifyEnd();
		if (aiTaskId != 0)
		{
			HexxagonAI.cancelRequest(aiTaskId);
			aiTaskId = 0;
		}
	}

	public final int getSearchDepth()
	{
		// Depth 4 when matchesRequirement holds, else 6.
		return MultiplayerManager2.instance.matchesRequirement(this) ? 4 : 6;
	}

	public final Bitmap renderBitmap(int forWhich)
	{
		int hintLevel = game.hintLevel();

		SparseArray items = GameApplication.instance.stringTable;
		// After playerCount * 5 moves (15 with three players), hint level 1 is forced unless
		// string table entries 7 and 17 are equal.
		if (game.moveCount >= game.playerCount * 5 && !AppUtils.stringEquals((String)items.get(7), (String)items.get(17)))
			hintLevel = 1;

		PeerInfo peerInfo = MultiplayerManager2.instance.findPeer(name);
		// The icon is reloaded when updateKey returns false or no bitmap is cached. The key packs
		// hint level and amount, e.g. level 1 with amount 2 gives 1 + 512 = 513.
		if (!bitmapCache.updateKey(forWhich, kind, peerInfo != null && name != null ? peerInfo.avatarUri : null, hintLevel + (amount << 8)) || bitmapCache.bitmap == null)
		{
			long tile = encode(forWhich, 1, hintLevel);
			bitmapCache.bitmap = GameController.instance.loadIcon(tile, null);
		}

		return bitmapCache.bitmap;
	}

	@Override
	public final void onMoveFound(int taskId, int move)
	{
		// Results from another task, or those arriving after the board view is gone, are ignored.
		if (aiTaskId != taskId || boardRef == null || boardRef.get() == null)
			return;

		// The high byte is the source cell and the low byte the destination; cells are y * 9 + x
		// and 255 means none. For example, 0x0A14 gives source 10 and destination 20.
		int src = (move >>> 8) & 255;
		int dst = move & 255;

		// No source given: take a neighbouring cell of this player as the source.
		if (src == 255)
		{
			final int[] board = game.board;
			// Destination 20 gives x 2, y 2. The six neighbour offsets are scanned, and the first
			// in-bounds cell owned by this slot becomes the source.
			int x = dst % 9;
			int y = dst / 9;
			for (int id = 0; id < 6; id++)
			{
				int nx = x + GameBoard.DX[id];
				int ny = y + GameBoard.DY[id];
				if (nx >= 0 && nx < 9 && ny >= 0 && ny < 9)
				{
					if (board[ny * 9 + nx] == slotIndex)
					{
						src = ny * 9 + nx;
						break;
					}
				}
			}
		}

		((BoardView3)boardRef.get()).selectCell(src != 255 ? src : -1, dst != 255 ? dst : -1);
	}

	public final void notifyCellSelected(int src, int dst)
	{
		// Only a destination of 255 becomes -1; the source is passed unchanged.
		BoardView3 boardView = boardRef != null ? (BoardView3)boardRef.get() : null;
		if (boardView != null)
			boardView.selectCell(src, dst != 255 ? dst : -1);
	}
}
