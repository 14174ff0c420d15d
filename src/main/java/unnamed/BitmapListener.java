/*
 * Callback runDecoder invokes after each decode, with results that may be null.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapsLoaded(final long key, final Bitmap bitmap, final Bitmap[] bitmaps);
}
