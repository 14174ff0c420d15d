/*
 * Decodes frames through WebpDecoder for the resource named by the key's low 32 bits at the size
 * packed in bits 32-55. The top byte decides how the size is passed and what is returned: some
 * tags use the sized decode, and some get every frame as bitmaps while the rest keep only the
 * first. The holder's buffer is handed in and replaced by the one returned, and the results list
 * is cleared after each call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.InputStream;
import java.util.ArrayList;

public class TiledBitmapLoader implements BitmapLoader {
    protected Point point;
    protected ArrayList results;
    
    public TiledBitmapLoader() {
        super();
        this.point = new Point();
        this.results = new ArrayList();
    }
    
    @Override
    public final void decode(final long key, final BitmapHolder holder) {
        final int size = (int) ((key & 0xFFFFFFFFFFFFFFL) >>> 32);
        final int resId = (int) key;
        final int w = size & 0xFFF;
        final int h = size >> 12;
        // A packed 4095 is passed through unchanged here.
        this.point.x = w;
        this.point.y = h;
        final long type = key & 0xFF00000000000000L;
        if (type == 216172782113783808L || type == 360287970189639680L) {
            holder.buffer = WebpDecoder.decodeAllFramesSized(resId, holder.buffer, this.point.x, this.point.y, this.results);
        }
        else {
            holder.buffer = WebpDecoder.decodeAllFrames(resId, holder.buffer, this.point, this.results);
        }
        if (type == 144115188075855872L || type == 216172782113783808L) {
            holder.bitmaps = (Bitmap[]) this.results.toArray(new Bitmap[this.results.size()]);
        }
        else {
            // Single-bitmap tags keep the first result, or null when none was decoded.
            holder.bitmap = ((this.results.size() > 0) ? (Bitmap) this.results.get(0) : null);
        }
        this.results.clear();
    }
    
    @Override
    public final InputStream openStream(final long key) {
        return BitmapHolder.openResourceStream(key);
    }
}
