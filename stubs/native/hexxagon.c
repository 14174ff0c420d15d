/*
 * Stand-in for the native search library "hexxagon" (libhexxagon.so) that eu.dalnovel.HexxagonAI
 * loads; the original library is not part of the sources. A greedy search: of the legal moves of
 * the seat to move, it plays the one that gains the most stones (a clone adds its new stone, every
 * enemy neighbour of the target turns over), a clone before a jump on equal gain. Jumps are
 * considered only while the seat's jump budget is above zero.
 *
 * Request buffer (ints in native order): [0] seat to move 1..3, [1..3] jump budget of seats 1..3,
 * [4] strength level, [5..85] the 9x9 board x+9y (-1 hole, 0 empty, 1..3 owner), [86] request id.
 * Result: (src << 8) | dst, 255 for none: src 255 means a clone to dst, -1 a pass (no move).
 */
#include <jni.h>

static volatile int cancelled;

/* The six neighbours, then the twelve cells two steps away. */
static const int DX[18] = {-1, 1, 0, 0, -1, 1, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1, -2, -2};
static const int DY[18] = {0, 0, -1, 1, -1, 1, -2, -2, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1};

static int cell(const jint *board, int x, int y)
{
	return (x < 0 || x > 8 || y < 0 || y > 8) ? -1 : board[x + 9 * y];
}

static int captures(const jint *board, int seat, int x, int y)
{
	int count = 0;
	for (int d = 0; d < 6; d++) {
		int value = cell(board, x + DX[d], y + DY[d]);
		if (value > 0 && value != seat)
			count++;
	}
	return count;
}

JNIEXPORT jint JNICALL Java_eu_dalnovel_HexxagonAI_aiCancel(JNIEnv *env, jclass cls)
{
	cancelled = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_eu_dalnovel_HexxagonAI_aiExecute(JNIEnv *env, jclass cls, jobject buffer)
{
	const jint *request = (*env)->GetDirectBufferAddress(env, buffer);
	cancelled = 0;
	if (request == NULL)
		return -1;
	int seat = request[0];
	int budget = (seat >= 1 && seat <= 3) ? request[seat] : 0;
	const jint *board = request + 5;
	int best = -1, bestGain = -1;
	for (int to = 0; to < 81 && !cancelled; to++) {
		int x = to % 9, y = to / 9;
		if (board[to] != 0)
			continue;
		int gain = captures(board, seat, x, y);
		for (int d = 0; d < 18; d++) {
			if (d >= 6 && budget <= 0)
				break;
			if (cell(board, x - DX[d], y - DY[d]) != seat)
				continue;
			int from = (x - DX[d]) + 9 * (y - DY[d]);
			int total = gain + (d < 6 ? 1 : 0);
			if (total > bestGain) {
				bestGain = total;
				best = d < 6 ? (255 << 8) | to : (from << 8) | to;
			}
			if (d < 6)
				break;
		}
	}
	return cancelled ? -1 : best;
}
