package unnamed;

import java.io.InputStream;

/**
 * Decodes a key into holder.bitmap or holder.bitmaps; openStream opens the key's resource.
 */
public interface BitmapLoader {
    void decode(final long p0, final BitmapHolder p1);
    
    InputStream openStream(final long p0);
}
