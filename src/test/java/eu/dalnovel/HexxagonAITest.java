package eu.dalnovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HexxagonAITest {
	@Test
	public void aRequestReachesItsListenerWithTheMoveThatGainsMost() {
		int[] board = new int[81];
		for (int i = 0; i < 81; i++)
			board[i] = Math.abs(i % 9 - i / 9) > 4 ? -1 : 0;
		board[3 + 9 * 3] = 2;
		board[5 + 9 * 4] = 1;
		board[5 + 9 * 5] = 1;
		final int[] result = {0, 0};
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int id = HexxagonAI.submitRequest(new AiMoveListener() {
			@Override
			public void onMoveFound(int completedId, int move) {
				result[0] = completedId;
				result[1] = move;
			}
		}, 2, 1, board, 5, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, result[0]);
		// A clone (no source) to 4,4: the new stone and both stones of seat 1 turned over.
		assertEquals((255 << 8) | (4 + 9 * 4), result[1]);
	}
}
