/*
 * Passes AI search requests to a native library through static direct buffers. submitRequest
 * writes a request, stamps it with a new id and starts one AiSearchTask worker the first time it
 * runs. cancelRequest stops the native search only if the given id is still the pending one. Both
 * methods work on the shared static state while holding the same lock object.
 */
package eu.dalnovel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HexxagonAI {
	protected static AiSearchTask worker;
	protected static AiMoveListener callback;
	protected static int requestCounter;
	protected static int pendingId;
	protected static ByteBuffer requestBuffer;
	protected static ByteBuffer responseBuffer;
	protected static int structSize;
	protected static Object lock;
	
	static {
		// Each buffer holds structSize+8 = 352 bytes in native byte order. A request writes 5
		// parameter ints, 81 board cells and the id: 87 ints, or 348 bytes.
		HexxagonAI.structSize = 344;
		System.loadLibrary("hexxagon");
		HexxagonAI.requestBuffer = ByteBuffer.allocateDirect(HexxagonAI.structSize+8).order(ByteOrder.nativeOrder());
		HexxagonAI.responseBuffer = ByteBuffer.allocateDirect(HexxagonAI.structSize+8).order(ByteOrder.nativeOrder());
		HexxagonAI.lock = new Object();
	}
	
	protected static native int aiExecute(final ByteBuffer buffer);
	
	protected static native int aiCancel();
	
	public static void cancelRequest(final int requestId) {
		synchronized (HexxagonAI.lock) {
			// An id from a request already replaced by a newer submit does not match, so a late
			// cancel leaves the newer search running. pendingId 0 marks that nothing is pending.
			if (HexxagonAI.pendingId == requestId) {
				aiCancel();
				HexxagonAI.pendingId = 0;
				HexxagonAI.callback = null;
			}
		}
	}
	
	public static int submitRequest(final AiMoveListener moveListener, final int difficultyLevel, final int scoreThreshold, final int[] boardState, final int maxDepth, final int useForkTable, final int pendingMoves) {
		synchronized (HexxagonAI.lock) {
			// Any running search is cancelled before the shared buffer is overwritten, so the
			// native side never reads a half-written request.
			aiCancel();
			((Buffer) HexxagonAI.requestBuffer).clear();
			HexxagonAI.requestBuffer.putInt(difficultyLevel);
			HexxagonAI.requestBuffer.putInt(maxDepth);
			HexxagonAI.requestBuffer.putInt(useForkTable);
			HexxagonAI.requestBuffer.putInt(pendingMoves);
			HexxagonAI.requestBuffer.putInt(scoreThreshold);
			// boardState must hold at least 81 entries, or an ArrayIndexOutOfBoundsException is
			// thrown while the lock is held.
			for (int n = 0; n < 81; ++n) {
				HexxagonAI.requestBuffer.putInt(boardState[n]);
			}
			final ByteBuffer requestBuffer = HexxagonAI.requestBuffer;
			// Each request gets a fresh id, written last into the buffer
			int requestCounter = HexxagonAI.requestCounter + 1;
			HexxagonAI.requestCounter = requestCounter;
			HexxagonAI.pendingId = requestCounter;
			requestBuffer.putInt(requestCounter);
			((Buffer) HexxagonAI.requestBuffer).clear();
			HexxagonAI.callback = moveListener;
			// The worker is created once, and later requests reuse it.
			if (HexxagonAI.worker == null) {
				(HexxagonAI.worker = new AiSearchTask()).execute(new Void[0]);
			}
			return requestCounter;
		}
	}
}
