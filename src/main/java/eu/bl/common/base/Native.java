/*
 * Declares native methods backed by the "core" library, which is loaded when the class
 * initializes.
 */
package eu.bl.common.base;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Native {
    public static native int loadWebp(ByteBuffer source, int length, Bitmap out_surface);

    public static native void salsaCore(int r[], int w[], int mode);

    static {
        System.loadLibrary("core");
    }
}
