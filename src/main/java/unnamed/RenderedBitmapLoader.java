/*
 * Produces a bitmap by having a VectorRenderer draw the raw resource named by the key's low 32
 * bits at the size packed in bits 32-55, then resets the renderer for the next key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.SparseIntArray;

import java.io.InputStream;

public class RenderedBitmapLoader implements BitmapLoader {
    protected VectorRenderer renderer;
    
    public RenderedBitmapLoader() {
        super();
        this.renderer = new VectorRenderer();
    }
    
    @Override
    public final void decode(final long key, final BitmapHolder holder) {
        // Masking off the top byte and shifting leaves 24 bits, width in the low 12 and height in
        // the high 12; 4095, what makeScaledKey packs for a non-positive size, becomes -1 for the
        // renderer.
        final int size = (int) ((key & 0xFFFFFFFFFFFFFFL) >>> 32);
        final int w = size & 0xFFF;
        final int h = size >> 12;
        this.renderer.setBitmapTarget((Bitmap) null, (SparseIntArray) null);
        this.renderer.drawRawResource((int) key, 0.0f, 0.0f, (w != 4095) ? ((float) w) : -1.0f, (h != 4095) ? ((float) h) : -1.0f, 0.0f, 0);
        holder.bitmap = this.renderer.targetBitmap;
        this.renderer.reset();
    }
    
    @Override
    public final InputStream openStream(final long key) {
        return BitmapHolder.openResourceStream(key);
    }
}
