/*
 * Computes a 32-byte digest with a sponge built from a 19-word state and a 39-word mixing buffer.
 * update copies input into a 156-byte block and runs permute each time the block fills. digest
 * pads the partial block and absorbs it, then squeeze runs blank rounds and emits output words.
 * digestInto always resets afterwards, so each digest covers the bytes given since the previous
 * digest or reset.
 */
package eu.almenex.core.util;

public class SpongeHash {

	protected final void clearState() {
		for (int i = 0; i < state.length; i++) {
			state[i] = 0;
		}
		for (int i = 0; i < mixBuffer.length; i++) {
			mixBuffer[i] = 0;
		}
	}

	/**
	 * Appends a 1 byte then zeros up to 156. offset is at most 155 here because update permutes
	 * and rewinds as soon as the block fills, so the 1 always fits.
	 */
	protected final void finishBlock(byte[] digest, int offset) {
		int offset3 = getOffset();
		byte[] block = getBlock();
		block[offset3++] = 1;

		for (int i = offset3; i < BLOCK_SIZE; i++) {
			block[i] = 0;
		}

		permute(block);

		// the number of blank rounds depends on how far the padding reached
		int rounds = 20;
		// Offset 0 pads to 1, which needs 13 steps (1 + 13*12 = 157) and 12 decrements, leaving 8
		// rounds. Offset 155 pads to 156, which passes at once, leaving 20 rounds. So at least the
		// 4 output rounds squeeze needs always remain.
		while (true) {
			offset3 += 12;
			if (offset3 > BLOCK_SIZE) {
				squeeze(rounds, digest, offset);
				return;
			}
			rounds--;
		}
	}

	protected final int getOffset() {
		return offset;
	}

	protected final byte[] getBlock() {
		return block;
	}

	/**
	 * 156 bytes is 13 rounds of 12 bytes, exactly what one permute call consumes.
	 */
	private static final int BLOCK_SIZE = 156; // 156

	private int[] state;

	/**
	 * Holds 13 groups of three words. Each round, state words 1-12 are XORed into it and one group
	 * is XORed back into state words 13-15.
	 */
	private int[] mixBuffer;

	private byte[] block;

	private byte[] digest;

	private int offset;

	protected final void initState() {
		state = new int[19];
		mixBuffer = new int[39];
		clearState();
	}

	private static final void writeIntLe(final int val, final byte[] bytes,
			final int offset) {
		bytes[offset] = (byte) (val);
		bytes[offset + 1] = (byte) (val >>> 8);
		bytes[offset + 2] = (byte) (val >>> 16);
		bytes[offset + 3] = (byte) (val >> 24);
	}

	private static final int readIntLe(final byte[] bytes, final int offset) {
		return (bytes[offset + 3] & 0xFF) << 24
				| (bytes[offset + 2] & 0xFF) << 16
				| (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset] & 0xFF);
	}

	protected final void permute(byte[] block) {

		int x0 = state[0];
		int x1 = state[1];
		int x2 = state[2];
		int x3 = state[3];
		int x4 = state[4];
		int x5 = state[5];
		int x6 = state[6];
		int x7 = state[7];
		int x8 = state[8];
		int x9 = state[9];
		int x10 = state[10];
		int x11 = state[11];
		int x12 = state[12];
		int x13 = state[13];
		int x14 = state[14];
		int x15 = state[15];
		int x16 = state[16];
		int x17 = state[17];
		int x18 = state[18];

		int blockOffset = 0;

		// Runs 13 rounds, from round 12 down to 0, each reading the next 12 block bytes as three
		// little-endian words.
		for (int round = 12; round >= 0; --round) {
			int b0 = readIntLe(block, blockOffset);
			int b1 = readIntLe(block, blockOffset + 4);
			int b2 = readIntLe(block, blockOffset + 8);
			blockOffset += 12;

			// Instead of moving mixBuffer, the base group steps down by three per round: round 12
			// uses 0, round 11 uses 36, and round 0 uses 3. After 13 rounds the layout is back
			// where squeeze, with its fixed indices, expects it.
			int j = round == 12 ? 0 : (round + 1) * 3;

			mixBuffer[j] ^= b0;
			mixBuffer[j + 1] ^= b1;
			mixBuffer[j + 2] ^= b2;

			// The block words also replace state words 16-18 as inputs to the nonlinear step
			// below.
			int a0 = x16 ^ b0;
			int a1 = x17 ^ b1;
			int a2 = x18 ^ b2;

			// k starts at the same group as j and wraps 39 to 0. It moves one group per state word
			// while the word within the group cycles 0, 1, 2.
			int k = (round * 3) + 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k] ^= x1;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 1] ^= x2;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 2] ^= x3;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k] ^= x4;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 1] ^= x5;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 2] ^= x6;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k] ^= x7;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 1] ^= x8;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 2] ^= x9;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k] ^= x10;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 1] ^= x11;
			k += 3;
			if (k == 39) {
				k = 0;
			}

			mixBuffer[k + 2] ^= x12;

			int t0 = x0 ^ (x1 | ~x2);
			int t1 = x1 ^ (x2 | ~x3);
			int t2 = x2 ^ (x3 | ~x4);
			int t3 = x3 ^ (x4 | ~x5);
			int t4 = x4 ^ (x5 | ~x6);
			int t5 = x5 ^ (x6 | ~x7);
			int t6 = x6 ^ (x7 | ~x8);
			int t7 = x7 ^ (x8 | ~x9);
			int t8 = x8 ^ (x9 | ~x10);
			int t9 = x9 ^ (x10 | ~x11);
			int t10 = x10 ^ (x11 | ~x12);
			int t11 = x11 ^ (x12 | ~x13);
			int t12 = x12 ^ (x13 | ~x14);
			int t13 = x13 ^ (x14 | ~x15);
			int t14 = x14 ^ (x15 | ~a0);
			int t15 = x15 ^ (a0 | ~a1);
			int t16 = a0 ^ (a1 | ~a2);
			int t17 = a1 ^ (a2 | ~x0);
			int t18 = a2 ^ (x0 | ~x1);

			// reorder and rotate the words
			int u0 = t0;
			int u1 = (t7 << 31) | (t7 >>> 1);
			int u2 = (t14 << 29) | (t14 >>> 3);
			int u3 = (t2 << 26) | (t2 >>> 6);
			int u4 = (t9 << 22) | (t9 >>> 10);
			int u5 = (t16 << 17) | (t16 >>> 15);
			int u6 = (t4 << 11) | (t4 >>> 21);
			int u7 = (t11 << 4) | (t11 >>> 28);
			int u8 = (t18 << 28) | (t18 >>> 4);
			int u9 = (t6 << 19) | (t6 >>> 13);
			int u10 = (t13 << 9) | (t13 >>> 23);
			int u11 = (t1 << 30) | (t1 >>> 2);
			int u12 = (t8 << 18) | (t8 >>> 14);
			int u13 = (t15 << 5) | (t15 >>> 27);
			int u14 = (t3 << 23) | (t3 >>> 9);
			int u15 = (t10 << 8) | (t10 >>> 24);
			int u16 = (t17 << 24) | (t17 >>> 8);
			int u17 = (t5 << 7) | (t5 >>> 25);
			int u18 = (t12 << 21) | (t12 >>> 11);

			x0 = u0 ^ u1 ^ u4;
			x1 = u1 ^ u2 ^ u5;
			x2 = u2 ^ u3 ^ u6;

			x3 = u3 ^ u4 ^ u7;
			x4 = u4 ^ u5 ^ u8;
			x5 = u5 ^ u6 ^ u9;

			x6 = u6 ^ u7 ^ u10;
			x7 = u7 ^ u8 ^ u11;
			x8 = u8 ^ u9 ^ u12;

			x9 = u9 ^ u10 ^ u13;
			x10 = u10 ^ u11 ^ u14;
			x11 = u11 ^ u12 ^ u15;

			x12 = u12 ^ u13 ^ u16;
			x13 = u13 ^ u14 ^ u17;
			x14 = u14 ^ u15 ^ u18;

			x15 = u15 ^ u16 ^ u0;
			x16 = u16 ^ u17 ^ u1;
			x17 = u17 ^ u18 ^ u2;
			x18 = u18 ^ u0 ^ u3;

			x0 ^= 1;

			// Reads the group at round*3, three below this round's base, which is the group the
			// next round uses as its base.
			x13 ^= mixBuffer[round * 3];
			x14 ^= mixBuffer[round * 3 + 1];
			x15 ^= mixBuffer[round * 3 + 2];
		}

		state[0] = x0;
		state[1] = x1;
		state[2] = x2;
		state[3] = x3;
		state[4] = x4;
		state[5] = x5;
		state[6] = x6;
		state[7] = x7;
		state[8] = x8;
		state[9] = x9;
		state[10] = x10;
		state[11] = x11;
		state[12] = x12;
		state[13] = x13;
		state[14] = x14;
		state[15] = x15;
		state[16] = x16;
		state[17] = x17;
		state[18] = x18;
	}

	/**
	 * Runs the given number of blank rounds; each is the permute round with the block words taken
	 * as zero. The last 4 rounds each write state words 1 and 2 as 8 bytes, giving 32 bytes from
	 * offset. State is not written back, since digestInto resets right after.
	 */
	private void squeeze(int round, byte[] dst, int offset) {
		int x0 = state[0];
		int x1 = state[1];
		int x2 = state[2];
		int x3 = state[3];
		int x4 = state[4];
		int x5 = state[5];
		int x6 = state[6];
		int x7 = state[7];
		int x8 = state[8];
		int x9 = state[9];
		int x10 = state[10];
		int x11 = state[11];
		int x12 = state[12];
		int x13 = state[13];
		int x14 = state[14];
		int x15 = state[15];
		int x16 = state[16];
		int x17 = state[17];
		int x18 = state[18];

		while (--round >= 0) {
			mixBuffer[0] ^= x1;
			mixBuffer[4] ^= x2;
			mixBuffer[8] ^= x3;
			mixBuffer[9] ^= x4;
			mixBuffer[13] ^= x5;
			mixBuffer[17] ^= x6;
			mixBuffer[18] ^= x7;
			mixBuffer[22] ^= x8;
			mixBuffer[26] ^= x9;
			mixBuffer[27] ^= x10;
			mixBuffer[31] ^= x11;
			mixBuffer[35] ^= x12;

			int t0 = x0 ^ (x1 | ~x2);
			int t1 = x1 ^ (x2 | ~x3);
			int t2 = x2 ^ (x3 | ~x4);
			int t3 = x3 ^ (x4 | ~x5);
			int t4 = x4 ^ (x5 | ~x6);
			int t5 = x5 ^ (x6 | ~x7);
			int t6 = x6 ^ (x7 | ~x8);
			int t7 = x7 ^ (x8 | ~x9);
			int t8 = x8 ^ (x9 | ~x10);
			int t9 = x9 ^ (x10 | ~x11);
			int t10 = x10 ^ (x11 | ~x12);
			int t11 = x11 ^ (x12 | ~x13);
			int t12 = x12 ^ (x13 | ~x14);
			int t13 = x13 ^ (x14 | ~x15);
			int t14 = x14 ^ (x15 | ~x16);
			int t15 = x15 ^ (x16 | ~x17);
			int t16 = x16 ^ (x17 | ~x18);
			int t17 = x17 ^ (x18 | ~x0);
			int t18 = x18 ^ (x0 | ~x1);

			// reorder and rotate the words
			int u0 = t0;
			int u1 = (t7 << 31) | (t7 >>> 1);
			int u2 = (t14 << 29) | (t14 >>> 3);
			int u3 = (t2 << 26) | (t2 >>> 6);
			int u4 = (t9 << 22) | (t9 >>> 10);
			int u5 = (t16 << 17) | (t16 >>> 15);
			int u6 = (t4 << 11) | (t4 >>> 21);
			int u7 = (t11 << 4) | (t11 >>> 28);
			int u8 = (t18 << 28) | (t18 >>> 4);
			int u9 = (t6 << 19) | (t6 >>> 13);
			int u10 = (t13 << 9) | (t13 >>> 23);
			int u11 = (t1 << 30) | (t1 >>> 2);
			int u12 = (t8 << 18) | (t8 >>> 14);
			int u13 = (t15 << 5) | (t15 >>> 27);
			int u14 = (t3 << 23) | (t3 >>> 9);
			int u15 = (t10 << 8) | (t10 >>> 24);
			int u16 = (t17 << 24) | (t17 >>> 8);
			int u17 = (t5 << 7) | (t5 >>> 25);
			int u18 = (t12 << 21) | (t12 >>> 11);

			x0 = u0 ^ u1 ^ u4;
			x1 = u1 ^ u2 ^ u5;
			x2 = u2 ^ u3 ^ u6;

			x3 = u3 ^ u4 ^ u7;
			x4 = u4 ^ u5 ^ u8;
			x5 = u5 ^ u6 ^ u9;

			x6 = u6 ^ u7 ^ u10;
			x7 = u7 ^ u8 ^ u11;
			x8 = u8 ^ u9 ^ u12;

			x9 = u9 ^ u10 ^ u13;
			x10 = u10 ^ u11 ^ u14;
			x11 = u11 ^ u12 ^ u15;

			x12 = u12 ^ u13 ^ u16;
			x13 = u13 ^ u14 ^ u17;
			x14 = u14 ^ u15 ^ u18;

			x15 = u15 ^ u16 ^ u0;
			x16 = u16 ^ u17 ^ u1;
			x17 = u17 ^ u18 ^ u2;
			x18 = u18 ^ u0 ^ u3;

			x0 ^= 1;

			int belt0 = mixBuffer[36];
			int belt1 = mixBuffer[37];
			int belt2 = mixBuffer[38];

			x13 ^= belt0;
			x14 ^= belt1;
			x15 ^= belt2;

			// rotate mixBuffer
			System.arraycopy(mixBuffer, 0, mixBuffer, 3, 36);

			// With the copy above, this moves the group at 36-38 to 0-2 and every other group up
			// three places, matching the base step in permute.
			mixBuffer[0] = belt0;
			mixBuffer[1] = belt1;
			mixBuffer[2] = belt2;

			// round counts down, so this picks the last four rounds; with 8 rounds, the first four
			// only mix.
			if (round < 4) {
				writeIntLe(x1, dst, offset);
				writeIntLe(x2, dst, offset + 4);
				offset += 8;
			}
		}
	}

	public final byte[] digest() {
		byte[] result = new byte[32];
		digestInto(result, 0, result.length);
		return result;
	}

	public final byte[] digest(byte[] input) {
		update(input, 0, input.length);
		return digest();
	}

	/**
	 * Returns the bytes written. When len is at least 32, all 32 go straight into buf. Otherwise
	 * the digest goes to the scratch array and only its first len bytes are copied.
	 */
	public final int digestInto(byte[] buf, int off, int len) {
		if (len >= 32) {
			finishBlock(buf, off);
			reset();
			return 32;
		} else {
			finishBlock(digest, 0);
			System.arraycopy(digest, 0, buf, off, len);
			reset();
			return len;
		}
	}

	public SpongeHash() {
		initState();
		block = new byte[BLOCK_SIZE];
		digest = new byte[32];
		offset = 0;
		blockCount = 0;
	}

	/**
	 * Clears state and mixBuffer but not block. Bytes below offset are refilled by update and the
	 * rest by finishBlock's padding before any use.
	 */
	public final void reset() {
		clearState();
		offset = 0;
		blockCount = 0;
	}

	private long blockCount;

	/**
	 * Fills the block in chunks no longer than its free space. A 400-byte input from offset 0
	 * triggers two permutes and leaves this.offset at 88.
	 */
	public final void update(byte[] input, int offset, int length) {
		while (length > 0) {
			int gap = BLOCK_SIZE - this.offset;
			if (gap > length)
				gap = length;

			System.arraycopy(input, offset, block, this.offset, gap);
			offset += gap;
			this.offset += gap;
			length -= gap;

			if (this.offset == BLOCK_SIZE) {
				permute(block);
				blockCount++;
				this.offset = 0;
			}
		}
	}

}
