/*
 * Checks Salsa20Stream against Bouncy Castle's Salsa20Engine for 16- and 32-byte keys: its output
 * must equal the reference, differ from the data, and turn back into the data through a second
 * stream set up with the same key and nonce.
 */
package eu.almenex.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Test;

public class Salsa20StreamTest {
	@Test
	public void mixesDataWithTheSalsa20KeystreamAndBack() {
		byte[] nonce = {7, 6, 5, 4, 3, 2, 1, 0};
		byte[] data = new byte[150];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 3);
		for (int keyLength : new int[] {16, 32}) {
			byte[] key = new byte[keyLength];
			for (int i = 0; i < keyLength; i++)
				key[i] = (byte) (i + 1);
			Salsa20Stream stream = new Salsa20Stream();
			stream.init(key, nonce);
			byte[] mixed = new byte[data.length];
			// In two calls, so that the keystream goes on across a block boundary.
			stream.process(data, 0, 70, mixed, 0);
			// The first call ends 6 bytes into the second 64-byte block.
			stream.process(data, 70, 80, mixed, 70);

			byte[] expected = new byte[data.length];
			Salsa20Engine reference = new Salsa20Engine();
			reference.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
			reference.processBytes(data, 0, data.length, expected, 0);
			assertArrayEquals(expected, mixed);
			assertFalse(Arrays.equals(data, mixed));

			Salsa20Stream back = new Salsa20Stream();
			back.init(key, nonce);
			// Input and output are the same array here, so this also covers in-place processing.
			back.process(mixed, 0, mixed.length, mixed, 0);
			assertArrayEquals(data, mixed);
		}
	}
}
