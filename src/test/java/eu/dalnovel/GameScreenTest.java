package eu.dalnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.BaseFragment;

/** A game against the computer (mode 101) on the game screen, started from the controller. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	Activity menu;
	GameBoard game;

	@Before
	public void selectGame() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The board's animators never end: frames run only as the test moves the clock.
		ShadowChoreographer.setPaused(true);
		menu = Robolectric.setupActivity(MainMenuActivity.class);
		idle(0);
		game = (GameBoard)GameBoard.findById(101);
	}

	/** Starts mode 101 with stones of seat 1 (you) and seat 2 (the computer) at the given cells. */
	GameActivity start(int[] mine, int[] theirs) {
		assertTrue(((GameController)GameController.instance).allowAction(101, true, false));
		GameRulesTest.place(game, mine, theirs);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		GameActivity screen = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The tiles load, the board fades in and your turn starts.
		BoardView3 board = (BoardView3)screen.findViewById(R.id.boardView);
		until(() -> board.state == 4);
		return screen;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, while the bitmap loader thread works, until done holds (5 s at most). */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			idle(20);
		}
	}

	/** A tap at the centre of a cell: cell y * 9 + x is drawn at ((3y + 2) cellWidth, (2x - y + 5) cellHeight). */
	public static void tap(BoardView3 board, int cell) {
		float x = (3 * (cell / 9) + 2) * board.cellWidth;
		float y = (2 * (cell % 9) - cell / 9 + 5) * board.cellHeight;
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aMoveTurnsOverItsNeighboursAndTheComputerReplies() {
		GameActivity screen = start(new int[] {40}, new int[] {42, 70});
		BoardView3 board = (BoardView3)screen.findViewById(R.id.boardView);
		assertEquals(4, board.state);

		tap(board, 42);
		assertEquals("a stone of the computer is refused", 4, board.state);
		tap(board, 40);
		assertEquals(5, board.state);
		assertEquals(40, board.fromIndex);
		tap(board, 41);
		assertEquals(1, game.board[40]);
		assertEquals(1, game.board[41]);
		assertEquals("the stone next to the target turned over", 1, game.board[42]);

		// The move animates, the computer searches and its move animates in turn.
		until(() -> game.moveCount == 2 && board.state == 4);
		assertEquals(2, game.moveCount);
		assertEquals(1, game.currentPlayer);
		assertEquals(4, board.state);
		assertArrayEquals("the board shows the game", game.board, board.cells);
	}

	@Test
	public void theLastCaptureOpensTheResultMenuWhoseBackButtonUndoesIt() {
		GameActivity screen = start(new int[] {40}, new int[] {42});
		BoardView3 board = (BoardView3)screen.findViewById(R.id.boardView);
		tap(board, 40);
		tap(board, 41);
		until(() -> BaseFragment.findTopFragment(screen) != null);
		assertTrue(game.endgame);
		assertTrue(BaseFragment.findTopFragment(screen) instanceof GameMenuFragment);
		assertEquals(1, game.winnerState());

		screen.findViewById(R.id.backbutton).performClick();
		until(() -> BaseFragment.findTopFragment(screen) == null);
		assertNull(BaseFragment.findTopFragment(screen));
		assertFalse(game.endgame);
		assertEquals(0, game.board[41]);
		assertEquals(2, game.board[42]);
		assertEquals(4, board.state);
		assertArrayEquals("the board shows the game", game.board, board.cells);
	}
}
