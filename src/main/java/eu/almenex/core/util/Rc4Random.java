/*
 * Produces pseudo-random bytes, ints, floats and bounded ints from an RC4-style 256-byte
 * permutation built by setSeed. The no-argument constructor leaves sbox all zero, so setSeed must
 * run before any draw.
 */
package eu.almenex.core.util;

public class Rc4Random {
	protected byte[] sbox = new byte[256];

	protected byte j = 0;
	protected byte i = 0;

	public Rc4Random() {

	}

	public Rc4Random(long seed) {
		this();
		setSeed(seed);
	}

	public final byte nextByte() {
		// i and j wrap as bytes, and masking with 0xFF turns them and x + y into array positions
		// 0-255.
		i++;
		byte x = sbox[i & 0xFF];

		j += x;
		byte y = sbox[j & 0xFF];

		sbox[i & 0xFF] = y;
		sbox[j & 0xFF] = x;

		int index = x + y;
		return sbox[index & 0xFF];
	}

	public final int nextInt() {
		return ((nextByte() & 0xFF) << 24) + ((nextByte() & 0xFF) << 16)
				+ ((nextByte() & 0xFF) << 8) + ((nextByte() & 0xFF));
	}

	public final float nextFloat(float min, float max) {
		// The 31 low bits divided by 2^31 give a value in [0, 1), which is then scaled to [min,
		// max).
		return (float) (((nextInt() & 0x7FFFFFFF) / Math.pow(2, 31)) * (max - min) + min);
	}

	public final int nextBounded(int bound) {
		return (nextInt() >>> 1) % bound;
	}

	public final void setSeed(long seed) {
		if (seed == 0) {
			seed = 4357;
		}

		// This parses as ((seed << 32) + (seed >>> 32)) ^ seed. Seed 1 gives 0x100000001, which
		// the loop below splits into key bytes 01 00 00 00 01 00 00 00.
		seed = (seed << 32) + (seed >>> 32) ^ seed;

		byte[] k = new byte[8];

		for (int i = 0; i < 8; i++) {
			k[i] = (byte) (seed & 0xFF);
			seed >>>= 8;
		}

		for (int i = 0; i < 256; ++i) {
			sbox[i] = (byte) i;
		}

		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + sbox[i] + k[i & 7]) & 0xFF;
			byte temp = sbox[i];
			byte temp2 = sbox[j];
			sbox[i] = temp2;
			sbox[j] = temp;
		}

		this.i = this.j = 0;

		for (int i = 0; i < 768; i++) {
			nextByte();
		}
	}
}
