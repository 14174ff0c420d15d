/*
 * Cache record: bitmap or frames, byte size, LRU links, timestamp and an optional weak owner that
 * pins it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class CacheEntry {
    CacheEntry next;
    CacheEntry prev;
    WeakReference reference;
    Bitmap bitmap;
    Bitmap[] bitmaps;
    int byteSize;
    long lastUsed;
    
    protected CacheEntry() {
    }
}
