/*
 * Decode output handed to loaders: one bitmap, an array of frames and a buffer reused between
 * decodes; openResourceStream opens the raw resource named by the key's low 32 bits, returning
 * null on any failure.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapHolder extends RenderContext {
    public Bitmap bitmap;
    public Bitmap[] bitmaps;
    public ByteBuffer buffer;
    
    public BitmapHolder(final boolean reusable) {
        super(reusable);
    }
    
    public static InputStream openResourceStream(final long resId) {
        try {
            return GameApplication.instance.getResources().openRawResource((int) resId);
        }
        catch (Throwable t) {
            return null;
        }
    }
}
