package eu.almenex.core.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Native {
	// Load native library
	static {
		// Runs once when the class is first used; throws UnsatisfiedLinkError if the library is
		// missing.
		System.loadLibrary("core");
	}

	// WebP binding
	public static native int loadWebp(ByteBuffer data, int size, Bitmap output);

	// Salsa core for crypto
	public static native void salsaCore(int[] input, int[] output, int rounds);
}
