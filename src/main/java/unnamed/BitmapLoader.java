/*
 * Decoder contract: decode fills a holder's bitmap or frames for a key.
 */
package unnamed;

import java.io.InputStream;

public interface BitmapLoader {
    void decode(final long key, final BitmapHolder holder);
    
    InputStream openStream(final long key);
}
