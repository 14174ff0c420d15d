/*
 * Exposes native routines from the "core" library, loaded once when the class initializes.
 */
package eu.bl.common.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Native
{
	static
	{
		// A missing library throws UnsatisfiedLinkError, so this class fails to initialize.
		System.loadLibrary("core");
	}

	public static native void salsaCore(final int[] out, final int[] in, final int rounds);

    public static native int loadWebp(ByteBuffer webpData, int len, Bitmap handle);
}
