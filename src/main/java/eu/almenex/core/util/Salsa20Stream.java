/*
 * Runs a Salsa20-style stream cipher. init lays the constants, key, nonce and a zeroed block
 * counter into a 16-word state. process XORs the input with 64-byte keystream blocks and makes a
 * new block whenever the read position wraps to 0. Until init has run, process writes nothing.
 */
package eu.almenex.core.util;

public class Salsa20Stream {
	private static final byte SIGMA_32[] = { 'e', 'x', 'p', 'a', 'n', 'd', ' ',
			'3', '2', '-', 'b', 'y', 't', 'e', ' ', 'k' };
	private static final byte TAU_16[] = { 'e', 'x', 'p', 'a', 'n', 'd', ' ',
			'1', '6', '-', 'b', 'y', 't', 'e', ' ', 'k' };

	private int position = 0;
	private int[] state = new int[16];
	private int[] workingState = new int[16];
	private byte[] keystream = new byte[64];

	private byte key[] = null;
	private boolean ready = false;

	public final void process(byte[] in, int oi, final int length, byte[] out,
			int oo) {
		if (ready) {
			int i = 0;
			for (; i < length; i++) {
				// The counter in words 8 and 9 is bumped after each block, so the first block
				// after init uses counter 0.
				if (position == 0) {
					generateBlock(keystream);

					// update counter
					if (++state[8] == 0) {
						state[9]++;
					}
				}

				// Each byte is read before its slot is written, so in and out may be the same
				// array at the same offset.
				out[i + oo] = (byte) (keystream[position] ^ in[i + oi]);
				position = (position + 1) & 63;
			}
		}
	}

	public final void init(byte[] key, byte[] nonce) {

		this.key = key;
		position = 0;

		state[1] = readInt(this.key, 0);
		state[2] = readInt(this.key, 4);
		state[3] = readInt(this.key, 8);
		state[4] = readInt(this.key, 12);

		final byte[] constants;
		int coffset;

		// Any key that is not 32 bytes takes the 16-byte branch, which reads bytes 0-15 for both
		// key halves.
		if (this.key.length == 32) {
			constants = SIGMA_32;
			coffset = 16;
		} else {
			constants = TAU_16;
			coffset = 0;
		}

		state[11] = readInt(this.key, coffset);
		state[12] = readInt(this.key, coffset + 4);
		state[13] = readInt(this.key, coffset + 8);
		state[14] = readInt(this.key, coffset + 12);

		state[0] = readInt(constants, 0);
		state[5] = readInt(constants, 4);
		state[10] = readInt(constants, 8);
		state[15] = readInt(constants, 12);

		state[6] = readInt(nonce, 0);
		state[7] = readInt(nonce, 4);

		// block counter
		state[9] = state[8] = 0;

		ready = true;
	}

	private void generateBlock(byte[] out) {
		Native.salsaCore(workingState, state, 20);
		writeWords(workingState, out, 0);
	}

	public static final int readInt(byte[] src, int offset) {
		return (src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8
				| (src[offset + 2] & 0xff) << 16
				| (src[offset + 3] & 0xff) << 24;
	}

	/**
	 * Writes each word little-endian, so 16 words fill the 64-byte keystream.
	 */
	private static final void writeWords(final int[] words, final byte[] dst,
			int offset) {
		for (final int word : words) {
			dst[offset++] = (byte) word;
			dst[offset++] = (byte) (word >>> 8);
			dst[offset++] = (byte) (word >>> 16);
			dst[offset++] = (byte) (word >>> 24);
		}
	}
}
