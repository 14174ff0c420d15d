package unnamed;

import android.graphics.Bitmap;

/**
 * Called on the decoding thread after each decode; either bitmap argument may be null.
 */
public interface BitmapListener {
    void onBitmapsLoaded(final long p0, final Bitmap p1, final Bitmap[] p2);
}
