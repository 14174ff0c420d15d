package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import eu.almenex.core.util.AppUtils;

public class ImageRequest {

    protected Uri uri;
    protected int requestWidth;
    protected int requestHeight;
    protected int sampleSize;
    public Bitmap bitmap;

    public final boolean updateKey(int width, int height, Uri uri, int radio) {
        //
        // Stores the request key, clearing the bitmap on change.
        //
        // Returns true if the key was unchanged, false otherwise.
        //
        if (requestWidth != width || requestHeight != height || !AppUtils.uriEquals(this.uri, uri) ||
                sampleSize != radio) {

            // Only cleared here; the caller has to load a new bitmap for the new key.
            bitmap = null;

            requestWidth = width;
            requestHeight = height;

            this.uri = uri;

            sampleSize = radio;

            return false;
        }

        return true;
    }
}
