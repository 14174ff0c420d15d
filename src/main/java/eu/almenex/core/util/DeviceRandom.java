/*
 * Seeds a Salsa20Stream from device and process data, then serves random bytes, longs and ints
 * from its keystream. The constructor hashes wall time, process id, build fingerprint and app
 * version code into the 32-byte key. It hashes nanosecond time, uid, serial, Android id and
 * package name into the nonce. Every draw goes through nextBytes, which runs under the object lock
 * because the draws share randomBytes.
 */
package eu.almenex.core.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.GameApplication;

public class DeviceRandom extends Salsa20Stream {
	private byte[] randomBytes;

	@SuppressWarnings("deprecation")
	public DeviceRandom() {
		super();
		SpongeHash hash = new SpongeHash();

		int bufferSize = 256
				+ (android.os.Build.FINGERPRINT != null ? (android.os.Build.FINGERPRINT
						.length() << 2) : 128);
		ByteBuffer buf = ByteBuffer.allocate(bufferSize);

		buf.putLong(System.currentTimeMillis());

		buf.putInt(android.os.Process.myPid());

		if (android.os.Build.FINGERPRINT != null) {
			buf.put(android.os.Build.FINGERPRINT.getBytes());
		}

		buf.putInt(GameApplication.instance.versionCode);

		hash.update(buf.array(), buf.arrayOffset(), buf.position());
		// digest() also resets the hash, so the second digest covers only the second batch of
		// values.
		byte[] key = hash.digest();

		((Buffer) buf).clear();
		buf.putLong(System.nanoTime());

		buf.putInt(android.os.Process.myUid());

		if (android.os.Build.SERIAL != null) {
			buf.put(android.os.Build.SERIAL.getBytes());
		}

		buf.put(GameApplication.instance.androidId.getBytes());

		buf.put(GameApplication.instance.packageName.getBytes());

		hash.update(buf.array(), buf.arrayOffset(), buf.position());

		// A 32-byte key takes the 32-byte layout in init, and init reads only the first 8 digest
		// bytes as the nonce.
		init(key, hash.digest());

		randomBytes = new byte[8];
	}

	/**
	 * Zeroing the buffer first makes the first pass write pure keystream. The second pass XORs in
	 * the next buffer.length keystream bytes, so for 8 bytes the result is keystream bytes 0-7 XOR
	 * bytes 8-15.
	 */
	public final synchronized void nextBytes(byte[] buffer) {
		for (int i = 0, n = buffer.length; i < n; i++) {
			buffer[i] = 0;
		}

		process(buffer, 0, buffer.length, buffer, 0);
		process(buffer, 0, buffer.length, buffer, 0);
	}

	public final synchronized long nextLong() {
		nextBytes(randomBytes);

		return (randomBytes[0]) + (randomBytes[1] << 8)
				+ (randomBytes[2] << 16) + (randomBytes[3] << 24)
				+ ((long) (randomBytes[4] + (randomBytes[5] << 8)
						+ (randomBytes[6] << 16) + (randomBytes[7] << 24)) << 32);
	}

	public final synchronized int nextInt() {
		nextBytes(randomBytes);

		return (randomBytes[0]) + (randomBytes[1] << 8)
				+ (randomBytes[2] << 16) + (randomBytes[3] << 24);
	}
}
