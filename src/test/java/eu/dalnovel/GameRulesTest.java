/*
 * Robolectric tests of GameBoard's rules, with native graphics so rendered tiles hold real pixels.
 * start refreshes a mode's board and hands it to place, which lays out the hexagon, puts the
 * stones and starts seat 1's turn; most tests then play moves with playMove and check cells,
 * counts and the current player. Other tests read the catalog, undo, the computer's search
 * request, the campaign page and the saved records.
 */
package eu.dalnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.BitmapHolder;
import unnamed.GameApplication;
import unnamed.GameSession;
import unnamed.StateStore;

/** The rules of GameBoard on the catalog's board 0 (cells are x + 9y), the computer seat and the records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/** Game mode with stones of seat 1 and seat 2 at the given cells, seat 1 to move. */
	static GameBoard start(int mode, int[] mine, int[] theirs) {
		GameBoard g = (GameBoard)GameBoard.findById(mode);
		g.refreshBoard(true);
		place(g, mine, theirs);
		return g;
	}

	/** Empties the hexagon, puts the stones of seat 1 and seat 2 on it and starts the turn. */
	static void place(GameBoard g, int[] mine, int[] theirs) {
		// Cell i is (i % 9, i / 9); cells with |x - y| > 4 become holes (-1), leaving 61 playable
		// cells, e.g. cell 8 at (8, 0) is a hole and cell 40 at (4, 4) is empty.
		for (int i = 0; i < 81; i++)
			g.board[i] = Math.abs(i % 9 - i / 9) > 4 ? -1 : 0;
		for (int i : mine) g.board[i] = 1;
		for (int i : theirs) g.board[i] = 2;
		// Counts are redone from the new cells before the turn starts.
		g.recountSlots();
		g.advanceTurn();
	}

	@Test
	public void theCatalogHoldsTheBoardsAndPagesThatTheScreensList() {
		BoardCatalog catalog = BoardCatalog.instance;
		assertEquals(171, catalog.boards.size());
		assertEquals("every board of the chooser is kept", 77, BoardCatalog.boardIndex.size());
		Level first = catalog.boards.get(catalog.boardEntries.get(0).values.get(0));
		assertTrue(first.flagged);
		assertEquals(2, first.winner);
		GameBoard g = (GameBoard)GameBoard.findById(102);
		g.refreshBoard(true);
		assertEquals(6, g.players[0].seatIndex + g.players[1].seatIndex);
		assertEquals(1, g.countMoves(2, true));
	}

	@Test
	public void aBoardsTileIsCutToAHexagon() {
		BoardCatalog catalog = BoardCatalog.instance;
		BitmapHolder tile = new BitmapHolder(false);
		new BoardTileRenderer(catalog.hexWidth, catalog.hexHeight, catalog.hexPath).decode(catalog.getBoardKey(5), tile);
		assertEquals(0, tile.bitmap.getPixel(0, 0));
		// Outside the hexagon the corner is fully transparent; the centre's alpha byte, taken by
		// >>> 24, is 0xFF.
		assertEquals(0xFF, tile.bitmap.getPixel(catalog.hexWidth / 2, catalog.hexHeight / 2) >>> 24);
	}

	@Test
	public void aJumpEmptiesItsSourceAndTurnsOverTheNeighboursOfItsTarget() {
		GameBoard g = start(103, new int[] {0, 34}, new int[] {12, 20, 44});
		assertFalse("not seat 2's turn", g.playMove(2, 44, 43));
		assertFalse("target taken", g.canPlayMove(1, 0, 12));
		assertFalse("three steps away", g.canPlayMove(1, 0, 27));
		// Cell 34 is (7, 3) and 36 is (0, 4): index distance 2, but on the next row.
		assertFalse("(7,3) to (0,4) wraps a row", g.canPlayMove(1, 34, 36));
		// Cell 11 is (2, 1); its neighbours 12 at (3, 1) and 20 at (2, 2) turn to seat 1.
		assertTrue(g.playMove(1, 0, 11));
		assertEquals(0, g.board[0]);
		assertEquals(1, g.board[11]);
		assertEquals(1, g.board[12]);
		assertEquals(1, g.board[20]);
		// seatIndex counts seat 1's stones, 11, 12, 20 and 34, and stoneCount, the budget of jumps
		// without capture, is still 5 after this capture.
		assertEquals(4, g.players[0].seatIndex);
		assertEquals(5, g.players[0].stoneCount);
		assertEquals(2, g.currentPlayer);
	}

	@Test
	public void jumpsWithoutACaptureSpendTheBudgetThenOnlyClonesAreLeft() {
		GameBoard g = start(103, new int[] {0}, new int[] {80});
		int[][] replies = { {80, 79}, {80, 71}, {80, 70}, {79, 78}, {71, 62} };
		for (int n = 0; n < 5; n++) {
			// Seat 1 jumps between cell 0 and cell 18 at (0, 2), capturing nothing, and each jump
			// takes one from the budget.
			assertTrue(g.playMove(1, n % 2 == 0 ? 0 : 18, n % 2 == 0 ? 18 : 0));
			assertEquals(4 - n, g.players[0].stoneCount);
			assertTrue(g.playMove(2, replies[n][0], replies[n][1]));
		}
		// With the budget at 0 another jump is refused and the seat is flagged; a clone is still
		// allowed and sets the budget back to 5.
		assertFalse(g.canPlayMove(1, 18, 0));
		assertTrue(g.players[0].flagged);
		assertTrue(g.playMove(1, 18, 19));
		assertEquals(5, g.players[0].stoneCount);
	}

	@Test
	public void theSoleMoverTakesTheRestAndTheTopCountWins() {
		GameBoard g = start(103, new int[] {0}, new int[] {2});
		// The clone to 1 turns over seat 2's only stone, so seat 1 alone can move and is given all
		// 61 cells.
		assertTrue(g.playMove(1, 0, 1));
		assertTrue(g.endgame);
		assertEquals(61, g.players[0].seatIndex);
		assertEquals(2, g.activeMask());
		assertEquals(1, g.winnerState());

		// Seat 1 can only jump to and fro between two cells walled in by holes: the empty one is
		// still given to it in the end.
		g = start(101, new int[] {0}, new int[] {80});
		for (int i = 0; i < 81; i++)
			if (i != 0 && i != 2 && i != 80) g.board[i] = -1;
		g.recountSlots();
		g.advanceTurn();
		assertTrue(g.endgame);
		assertEquals(1, g.board[2]);
		assertEquals(2, g.players[0].seatIndex);
		assertEquals(1, g.winnerState());

		// Nobody can move and the counts are equal: a draw against the computer.
		g = start(101, new int[] {0}, new int[] {80});
		for (int i = 0; i < 81; i++)
			if (i != 0 && i != 80) g.board[i] = -1;
		g.advanceTurn();
		assertTrue(g.endgame);
		assertEquals(6, g.activeMask());
		assertEquals(0, g.winnerState());
		assertEquals(2131099673, g.statusTextId());
	}

	@Test
	public void undoRestoresTheSeatsLastTurnFiveTimesAtMost() {
		GameBoard g = start(103, new int[] {0}, new int[] {80});
		int[] before = g.board.clone();
		UndoableGameState seat1 = g.players[0];
		assertEquals(2131165335, seat1.getUndoHintId());
		for (int n = 0; n < 5; n++) {
			assertTrue(g.playMove(1, 0, 1));
			assertTrue(g.playMove(2, 80, 79));
			// Each undo takes back both seats' moves, to the start position with seat 1 to move.
			assertTrue(((GameController)GameController.instance).undo(seat1));
			assertArrayEquals(before, g.board);
			assertEquals(1, g.currentPlayer);
			assertEquals(0, g.moveCount);
		}
		assertTrue(g.playMove(1, 0, 1));
		// After five undos the hint id changes and undo is refused.
		assertEquals(2131165334, seat1.getUndoHintId());
		assertFalse(seat1.undo());
		assertEquals(2131165333, ((GameBoard)GameBoard.findById(105)).players[0].getUndoHintId());
	}

	@Test
	public void theComputerGetsItsSeatBudgetAndLevelAndItsMoveIsLegal() {
		// Async tasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// From (2,4), a jump to (4,5) would turn over four stones, a clone at most one.
		GameBoard g = start(101, new int[] {40, 50, 58, 59, 80}, new int[] {38});
		assertTrue(g.playMove(1, 80, 79));
		UndoableGameState computer = g.players[1];
		// A budget of 0 leaves the computer clones only.
		computer.stoneCount = 0;
		GameController.instance.settings = g;
		BoardView3 view = new BoardView3(RuntimeEnvironment.getApplication());
		computer.bindListeners(new WeakReference(view), null);
		computer.startAiSearch();
		// The request holds the seat at byte 0, its budget at byte 8 and its level, amount minus
		// one, at byte 16.
		assertEquals(2, HexxagonAI.requestBuffer.getInt(0));
		assertEquals(0, HexxagonAI.requestBuffer.getInt(8));
		assertEquals(computer.amount - 1, HexxagonAI.requestBuffer.getInt(16));
		// Idling the main looper delivers the chosen move to the view's pending cell.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a clone, as no jump is left", GameBoard.isJumpTarget(view.pendingX, view.pendingY, 0, 6));
		assertTrue(g.playMove(2, view.pendingX, view.pendingY));
	}

	@Test
	public void theCampaignPageSetsThePlayersSeat() {
		GameSession session = GameController.instance;
		// Snapshotting mode 100 and allowing the action opens campaign page 0.
		session.inventory = session.snapshot(100);
		session.allowAction(100, true, true);
		GameBoard g = (GameBoard)GameBoard.findById(100);
		assertEquals("page 0 lets the computer begin", 2, g.firstEmptySlot());
		assertEquals(1, g.players[0].amount);
	}

	@Test
	public void starsAndARatedResultAreRecordedAndReadBack() {
		GameBoard campaign = start(100, new int[] {30, 40}, new int[] {42});
		assertTrue(campaign.playMove(1, 40, 41));
		assertTrue(campaign.endgame);
		assertEquals("all three marked cells", 3, campaign.countHintCells());

		GameBoard rated = start(102, new int[] {40}, new int[] {42});
		rated.moveCount = 4;
		assertTrue(rated.playMove(1, 40, 41));
		assertTrue(rated.endgame);
		// The next game rates this one (a win against amount 2, i.e. 400) and saves.
		GameController.instance.allowAction(102, true, false);
		assertEquals(15, GameScoreRecord.getInstance().scoreB);

		// A fresh progress state loaded from storage must read back the rating and the campaign's
		// value 3.
		StateStore fresh = GameApplication.instance.createProgressState();
		fresh.load();
		assertEquals(15, ((GameScoreRecord)fresh.findItem(202)).scoreB);
		assertEquals(3, ((ProgressStore)fresh.findItem(200)).getValue(0, 0));
	}
}
