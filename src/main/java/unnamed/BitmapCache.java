/*
 * Keeps decoded bitmaps in memory under 64-bit keys whose top byte selects a decoder. Keys sit in
 * a sorted array with a parallel entry array searched by binary search, and removed slots hold a
 * shared tombstone until compact squeezes them out. An entry either has a weak owner reference,
 * which pins it, or sits in a circular LRU list behind a sentinel; size and age trimming only take
 * entries from that list, starting at its tail. Misses are filled on the caller's thread through
 * decodeNow or queued for BitmapCreatorThread through queueLoad, and both paths end in runDecoder,
 * which stores the result and notifies weakly held listeners. The tables and the LRU list are
 * changed only under the cache's own monitor, while the listener list has its own lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import eu.almenex.core.util.AppUtils;

public class BitmapCache {
    /**
     * Assigned as the constructor's last step, so it refers to the most recently constructed
     * cache.
     */
    public static BitmapCache instance = null;
    // Marks a slot whose entry has been removed
    private static final CacheEntry TOMBSTONE;
    /**
     * Non-null while a BitmapCreatorThread is running; queueLoad sets it and the thread clears it
     * on exit, both under this cache's monitor.
     */
    BitmapCreatorThread loaderThread;
    /**
     * Set by removeAt so findOrInsertEntry compacts before growing full arrays; compact clears it.
     */
    private boolean compactionNeeded;
    /**
     * Sorted ascending over [0, size), tombstoned slots included, with entries[i] belonging to
     * keys[i]; binarySearchKey depends on this order.
     */
    private long[] keys;
    private CacheEntry[] entries;
    private int maxBytes;
    private int size;
    /**
     * Sentinel of a circular doubly linked list of entries without an owner: next is the most
     * recently used, prev the next one evicted, and it links to itself when empty.
     */
    private CacheEntry lruSentinel;
    private int currentBytes;
    private BitmapHolder scratchHolder;
    private SparseArray synchronousDecoders;
    BitmapHolder loadResult;
    /**
     * queueLoad offers at the tail and the loader thread takes from the tail with pollLast, so the
     * newest request is decoded first.
     */
    LinkedBlockingDeque pendingRequests;
    /**
     * Reusable request; queueLoad drops its reference only once the object has actually been
     * queued, so a duplicate request costs no allocation.
     */
    private LoadRequest spareRequest;
    private SparseArray asyncDecoders;
    /**
     * Holds WeakReferences to BitmapListener objects; cleared ones are pruned whenever the list is
     * walked.
     */
    private ArrayList listeners;
    
    
    static {
        // Its reference stays null, so loops that test entry.reference pass over tombstoned slots,
        // and the slot's key stays in keys so the order is kept.
        TOMBSTONE = new CacheEntry();
    }
    
    public BitmapCache() {
        super();
        this.compactionNeeded = false;
        final int initialSize = computeCapacity(256);
        this.keys = new long[initialSize];
        this.entries = new CacheEntry[initialSize];
        this.size = 0;
        this.lruSentinel = new CacheEntry();
        this.lruSentinel.next = (this.lruSentinel.prev = this.lruSentinel);
        this.currentBytes = 0;
        final Runtime rt = Runtime.getRuntime();
        // Heap the VM can still obtain: the unreserved part (max minus total) plus the free part
        // of what is already reserved, in KB.
        final int maxMemoryKB = (int) ((rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / 1024L);
        final int bufferSize = GameApplication.instance.bufferSize;
        final int shortSide = ThemeResources.instance.shortSide;
        // Example: bufferSize 2 and shortSide 1080 give 2 * 1080 * 1080 / 256 = 9112 KB.
        final int cacheEstimateKB = bufferSize * shortSide * shortSide / 256;
        // The 2,000,000 KB cap keeps the KB-to-bytes shift in setMaxSize within int range:
        // 2,000,000 << 10 is 2,048,000,000.
        final int heapBudget = Math.min(maxMemoryKB, 2000000);
        // The budget always lands between half and three fifths of heapBudget: with 100000 KB and
        // an estimate of 9112 KB, min(9112, 60000) = 9112 and max(9112, 50000) = 50000 KB.
        this.setMaxSize(Math.max(Math.min(cacheEstimateKB, heapBudget * 3 / 5), heapBudget / 2));
        this.scratchHolder = new BitmapHolder(true);
        this.synchronousDecoders = new SparseArray(16);
        this.loadResult = new BitmapHolder(false);
        this.pendingRequests = new LinkedBlockingDeque();
        this.asyncDecoders = new SparseArray(16);
        this.listeners = new ArrayList();
        // decodeNow looks in the synchronous map and queueLoad in the asynchronous one; this tag
        // gets a separate RenderedBitmapLoader in each map, while one TiledBitmapLoader serves
        // four tags asynchronously.
        this.registerSyncDecoder(432345564227567616L, new RenderedBitmapLoader());
        final TiledBitmapLoader webpBitmapLoader = new TiledBitmapLoader();
        this.registerAsyncDecoder(144115188075855872L, webpBitmapLoader);
        this.registerAsyncDecoder(216172782113783808L, webpBitmapLoader);
        this.registerAsyncDecoder(288230376151711744L, webpBitmapLoader);
        this.registerAsyncDecoder(360287970189639680L, webpBitmapLoader);
        this.registerAsyncDecoder(432345564227567616L, new RenderedBitmapLoader());
        BitmapCache.instance = this;
    }
    
    /**
     * Returns a bitmap of exactly w by h, ALPHA_8 when alpha is set and ARGB_8888 otherwise,
     * reusing the cached one only when size and config both match; a mismatching one is recycled
     * and replaced under the same key, all under the cache monitor.
     */
    public final Bitmap getBitmap(final long key, final int w, final int h, final boolean alpha, final Object ref) {
        Bitmap bm = null;
        synchronized (this) {
            final CacheEntry entry = this.findEntry(key, ref);
            if (entry != null) {
                bm = entry.bitmap;
            }
            if (bm != null) {
                if (bm.getWidth() == w && bm.getHeight() == h && bm.getConfig() == (alpha ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888)) {
                    return bm;
                }
                bm.recycle();
            }
            this.putBitmap(key, bm = this.allocateBitmap(w, h, alpha), ref);
            return bm;
        }
    }
    
    /**
     * Stores a new bitmap under the first key, counting up from a fixed start, whose search with
     * the top seven bits forced on finds no live entry; releaseForOwner drops keys in that range
     * instead of listing them. Allocation happens before the lock is taken.
     */
    public final Bitmap createBitmap(final int w, final int h, final boolean alpha, final Object ref) {
        final Bitmap bitmap = this.allocateBitmap(w, h, alpha);
        synchronized (this) {
            long key = -144115188075855872L;
            int slot;
            // Probing stops at a miss or at a tombstoned slot; putBitmap can place the bitmap in
            // either.
            for (slot = binarySearchKey(this.keys, 0, this.size, 0xFE00000000000000L | key); slot >= 0 && this.entries[slot] != BitmapCache.TOMBSTONE; slot = binarySearchKey(this.keys, 0, this.size, 0xFE00000000000000L | ++key)) {}
            this.putBitmap(key, bitmap, ref);
            return bitmap;
        }
    }
    
    /**
     * Evicts LRU entries so the new bitmap fits the budget, then allocates. On any Throwable, such
     * as OutOfMemoryError, it trims further, compacts, calls System.gc() and retries; a second
     * failure trims toward zero before the last attempt, and a third failure propagates. The
     * caller counts the bytes through putBitmap.
     */
    private Bitmap allocateBitmap(final int w, final int h, final boolean alpha) {
        Bitmap bm = null;
        // One byte per pixel for ALPHA_8, four for ARGB_8888: 100 by 100 in ARGB_8888 is 40000
        // bytes.
        final int targetBytes = w * h * (alpha ? 1 : 4);
        try {
            // With maxBytes 50000 and targetBytes 40000, a current total above 10000 is trimmed
            // down to 10000.
            if (this.currentBytes > this.maxBytes - targetBytes) {
                this.trimToSize(this.maxBytes - targetBytes);
            }
            bm = Bitmap.createBitmap(w, h, alpha ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
        }
        catch (Throwable t) {
            try {
                // With 40000 target bytes this trims to 60000 bytes below the current total.
                this.trimToSize(this.currentBytes - targetBytes * 3 / 2);
                this.compact();
                System.gc();
                bm = Bitmap.createBitmap(w, h, alpha ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
            }
            catch (Throwable t2) {
                this.trimToSize(0);
                this.compact();
                System.gc();
                bm = Bitmap.createBitmap(w, h, alpha ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
            }
        }
        return bm;
    }
    
    // Bits 56-63 select the loader, bits 32-43 hold the width and bits 44-55 the height
    public static long makeKey(final long resId, final int w, final int h, final int format) {
        // Shift binds tighter than |, so only the packed size moves up; a -1 size masks to 4095,
        // which RenderedBitmapLoader reads back as no size. resId and format are ORed unmasked, so
        // bits they set outside their own fields merge with the rest.
        return resId | format | (long)((w & 4095) + ((h & 4095) << 12)) << 32;
    }
    
    /**
     * Sizes are fractions of shortSide: with shortSide 1080, w 0.5 packs 540, while w 0 or below
     * packs -1, stored as 4095.
     */
    public static long makeScaledKey(final long resId, final float w, final float h, final int format) {
        return makeKey(resId, (w > 0.0f) ? Math.round(ThemeResources.instance.shortSide * w) : -1, (h > 0.0f) ? Math.round(ThemeResources.instance.shortSide * h) : -1, format);
    }
    
    /**
     * One pass prunes collected listeners and notes whether l is already present, so each listener
     * is added at most once, compared by identity.
     */
    public final void addListener(final BitmapListener l) {
        synchronized (this.listeners) {
            boolean found = false;
            int i = 0;
            while (i < this.listeners.size()) {
                final BitmapListener other = (BitmapListener) ((WeakReference) this.listeners.get(i)).get();
                if (other == null) {
                    this.listeners.remove(i);
                }
                else {
                    ++i;
                    found |= (other == l);
                }
            }
            if (!found) {
                this.listeners.add(new WeakReference(l));
            }
        }
    }
    
    /**
     * Removes every entry holding l and every collected one; the index only advances past entries
     * that are kept.
     */
    public final void removeListener(final BitmapListener l) {
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                final BitmapListener other = (BitmapListener) ((WeakReference) this.listeners.get(i)).get();
                if (other == null || other == l) {
                    this.listeners.remove(i);
                }
                else {
                    ++i;
                }
            }
        }
    }
    
    public final void registerAsyncDecoder(final long format, final BitmapLoader loader) {
        // The map key is the top byte moved into bits 24-31 of an int, so all keys sharing a top
        // byte resolve to the same loader.
        this.asyncDecoders.put((int) ((format & 0xFF00000000000000L) >>> 32), loader);
    }
    
    public final void registerSyncDecoder(final long format, final BitmapLoader loader) {
        this.synchronousDecoders.put((int) ((format & 0xFF00000000000000L) >>> 32), loader);
    }
    
    public final BitmapLoader getAsyncDecoder(final long key) {
        return (BitmapLoader) this.asyncDecoders.get((int) ((key & 0xFF00000000000000L) >>> 32));
    }
    
    /**
     * Returns true when the key is cached or a request for it is queued, false when no
     * asynchronous decoder is registered for its top byte. A cache hit with a non-null ref pins
     * the entry to that owner.
     */
    public final boolean queueLoad(final long key, final Object ref) {
        if (this.findEntry(key, ref) != null) {
            return true;
        }
        final BitmapLoader loader = (BitmapLoader) this.asyncDecoders.get((int) ((key & 0xFF00000000000000L) >>> 32));
        if (loader == null) {
            return false;
        }
        if (this.spareRequest == null) {
            this.spareRequest = new LoadRequest();
        }
        this.spareRequest.key = key;
        this.spareRequest.ownerRef = ((ref != null) ? new WeakReference(ref) : null);
        this.spareRequest.decoder = loader;
        // contains uses LoadRequest.equals, key plus owner identity, so one key queued for two
        // owners yields two requests.
        if (!this.pendingRequests.contains(this.spareRequest)) {
            this.pendingRequests.offer(this.spareRequest);
            this.spareRequest = null;
            // The check runs under the cache monitor, the lock the exiting thread holds during its
            // last poll and while clearing loaderThread, so a newly queued request always gets a
            // running thread.
            synchronized (this) {
                if (this.loaderThread == null) {
                    this.loaderThread = new BitmapCreatorThread(this);
                    this.loaderThread.start();
                }
            }
        }
        return true;
    }
    
    /**
     * Removes a queued request with the same key and owner; equals ignores the decoder field. A
     * request the thread has already taken still completes.
     */
    public final void cancelLoad(final long key, final Object ref) {
        if (this.spareRequest == null) {
            this.spareRequest = new LoadRequest();
        }
        this.spareRequest.key = key;
        this.spareRequest.ownerRef = ((ref != null) ? new WeakReference(ref) : null);
        synchronized (this.pendingRequests) {
            this.pendingRequests.remove(this.spareRequest);
        }
    }
    
    /**
     * Converts KB to bytes (50000 KB becomes 51,200,000) and trims at once, so lowering the budget
     * evicts immediately.
     */
    public final void setMaxSize(final int maxSizeKB) {
        this.maxBytes = maxSizeKB << 10;
        this.trimToSize(this.maxBytes);
    }
    
    /**
     * Lookup without an owner: it never pins, but moves an unowned entry to the LRU head and lists
     * one whose owner has been collected.
     */
    public final Bitmap getCachedBitmap(final long key) {
        final CacheEntry entry = this.getEntry(key);
        return (entry != null) ? entry.bitmap : null;
    }
    
    /**
     * The caller's fallback is returned only when nothing is cached; a cached entry's frame array
     * is returned even if null.
     */
    public final Bitmap[] getBitmaps(final long key, final Bitmap[] bitmaps, final Object ref) {
        final CacheEntry entry = this.findEntry(key, ref);
        return (entry != null) ? entry.bitmaps : bitmaps;
    }
    
    /**
     * On a miss, decodes on the calling thread with the synchronous decoder for the key's top byte
     * and stores the result through runDecoder; returns null when no such decoder exists or it
     * produced no single bitmap.
     */
    public final Bitmap decodeNow(final long key, final Object ref) {
        Bitmap result = null;
        final CacheEntry entry = this.findEntry(key, ref);
        if (entry != null) {
            result = entry.bitmap;
        }
        else {
            final BitmapLoader loader = (BitmapLoader) this.synchronousDecoders.get((int) ((key & 0xFF00000000000000L) >>> 32));
            if (loader != null) {
                this.runDecoder(loader, key, this.scratchHolder, (ref != null) ? new WeakReference(ref) : null);
                result = this.scratchHolder.bitmap;
                // Clearing keeps the scratch holder from holding the bitmap past this call; the
                // cache entry still has it.
                this.scratchHolder.bitmap = null;
                this.scratchHolder.bitmaps = null;
            }
        }
        return result;
    }
    
    /**
     * A miss queues an asynchronous load and returns null; the bitmap arrives later through the
     * cache and the listeners.
     */
    public final Bitmap getOrQueue(final long key, final Object ref) {
        Bitmap result = null;
        final CacheEntry entry = this.findEntry(key, ref);
        if (entry != null) {
            result = entry.bitmap;
        }
        else {
            this.queueLoad(key, ref);
        }
        return result;
    }
    
    /**
     * Tombstones count as absent; a hit goes through refreshEntry, so ref decides whether the
     * entry is pinned or moved in the LRU list.
     */
    private CacheEntry findEntry(final long key, final Object ref) {
        synchronized (this) {
            final int slot = binarySearchKey(this.keys, 0, this.size, key);
            CacheEntry entry = null;
            if (slot >= 0) {
                entry = this.entries[slot];
                if (entry == BitmapCache.TOMBSTONE) {
                    entry = null;
                }
                else {
                    this.refreshEntry(entry, ref);
                }
            }
            return entry;
        }
    }
    
    /**
     * Like findEntry with a null ref, so it never pins; the loader thread uses it to tell whether
     * a request is already satisfied.
     */
    final CacheEntry getEntry(final long key) {
        synchronized (this) {
            final int slot = binarySearchKey(this.keys, 0, this.size, key);
            CacheEntry entry = null;
            if (slot >= 0) {
                entry = this.entries[slot];
                if (entry == BitmapCache.TOMBSTONE) {
                    entry = null;
                }
                else {
                    this.moveToLruHead(entry);
                }
            }
            return entry;
        }
    }
    
    /**
     * Unpins the entry when ref or a collected object owns it, putting it at the LRU head with a
     * fresh timestamp so it becomes evictable; an entry with another live owner, or none, is left
     * alone.
     */
    public final void releaseEntry(final long key, final Object ref) {
        synchronized (this) {
            final int slot = binarySearchKey(this.keys, 0, this.size, key);
            if (slot >= 0) {
                final CacheEntry entry = this.entries[slot];
                if (entry != BitmapCache.TOMBSTONE && entry.reference != null && (entry.reference.get() == null || entry.reference.get() == ref)) {
                    entry.reference = null;
                    final CacheEntry oldHead = this.lruSentinel.next;
                    entry.prev = this.lruSentinel;
                    entry.next = oldHead;
                    this.lruSentinel.next = entry;
                    oldHead.prev = entry;
                    entry.lastUsed = AppUtils.now();
                }
            }
        }
    }
    
    /**
     * Trims to three quarters of the budget: a 51,200,000-byte budget trims to 38,400,000.
     */
    public final int trimToDefault() {
        return this.trimToSize(this.maxBytes * 3 / 4);
    }
    
    /**
     * Evicts from the LRU tail until currentBytes is at most sizeBytes and returns the resulting
     * total; pinned entries are not touched here.
     */
    public final int trimToSize(final int sizeBytes) {
        synchronized (this) {
            if (this.currentBytes > sizeBytes) {
                // Compacting first lists entries whose owners have been collected, so they can be
                // evicted too.
                this.compact();
            }
            // The loop ends once the list holds one entry or none, since next and prev then
            // coincide.
            while (this.currentBytes > sizeBytes && this.lruSentinel.next != this.lruSentinel.prev) {
                final CacheEntry entry = this.lruSentinel.prev;
                entry.next.prev = entry.prev;
                entry.prev.next = entry.next;
                entry.next = (entry.prev = null);
                this.currentBytes -= entry.byteSize;
                // The slot is found by a linear scan and becomes a tombstone, keeping its key so
                // the order holds.
                for (int n = this.size, i = 0; i < n; ++i) {
                    if (this.entries[i] == entry) {
                        this.entries[i] = BitmapCache.TOMBSTONE;
                        break;
                    }
                }
            }
            return this.currentBytes;
        }
    }
    
    /**
     * Evicts from the LRU tail while lastUsed is older than now minus cutoffMs: with now 100000
     * and cutoffMs 30000, a tail entry used at 65000 goes and one used at 75000 ends the loop.
     */
    public final int evictStale(final long cutoffMs) {
        synchronized (this) {
            this.compact();
            final long cutoff = AppUtils.now() - cutoffMs;
            while (this.lruSentinel.next != this.lruSentinel.prev && this.lruSentinel.prev.lastUsed < cutoff) {
                final CacheEntry entry = this.lruSentinel.prev;
                entry.next.prev = entry.prev;
                entry.prev.next = entry.next;
                entry.next = (entry.prev = null);
                this.currentBytes -= entry.byteSize;
                for (int n = this.size, i = 0; i < n; ++i) {
                    if (this.entries[i] == entry) {
                        this.entries[i] = BitmapCache.TOMBSTONE;
                        break;
                    }
                }
            }
            return this.currentBytes;
        }
    }
    
    /**
     * Handles every entry pinned to ref or to a collected owner: those under keys with the top
     * seven bits set are removed, all others are unpinned onto the LRU head.
     */
    public final void releaseForOwner(final Object ref) {
        synchronized (this) {
            for (int n = this.size, i = 0; i < n; ++i) {
                final CacheEntry entry = this.entries[i];
                // Tombstoned slots have a null reference and are skipped.
                if (entry.reference != null) {
                    final Object o = entry.reference.get();
                    if (o == null || o == ref) {
                        // Bitmaps created without a resource are dropped, not kept in the LRU list
                        if ((this.keys[i] & 0xFE00000000000000L) == 0xFE00000000000000L) {
                            this.removeAt(i);
                        }
                        else {
                            entry.reference = null;
                            final CacheEntry oldHead = this.lruSentinel.next;
                            entry.prev = this.lruSentinel;
                            entry.next = oldHead;
                            this.lruSentinel.next = entry;
                            oldHead.prev = entry;
                            entry.lastUsed = AppUtils.now();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * One pass removes tombstones while keeping relative order, so keys stay sorted, and lists
     * entries whose owner has been collected; vacated slots are nulled.
     */
    private void compact() {
        synchronized (this) {
            final int n = this.size;
            final long[] keys = this.keys;
            final CacheEntry[] entries = this.entries;
            int out = 0;
            for (int in = 0; in < n; ++in) {
                final CacheEntry entry = entries[in];
                if (entry != BitmapCache.TOMBSTONE) {
                    if (entry.reference != null && entry.reference.get() == null) {
                        entry.reference = null;
                        final CacheEntry oldHead = this.lruSentinel.next;
                        entry.prev = this.lruSentinel;
                        entry.next = oldHead;
                        this.lruSentinel.next = entry;
                        oldHead.prev = entry;
                    }
                    if (in != out) {
                        keys[out] = keys[in];
                        entries[out] = entry;
                        entries[in] = null;
                    }
                    ++out;
                }
            }
            this.compactionNeeded = false;
            this.size = out;
        }
    }
    
    /**
     * Removes a live entry whether pinned or not, leaving a tombstone until the next compaction.
     */
    public final void evict(final long key) {
        synchronized (this) {
            final int slot = binarySearchKey(this.keys, 0, this.size, key);
            if (slot >= 0 && this.entries[slot] != BitmapCache.TOMBSTONE) {
                this.removeAt(slot);
            }
        }
    }
    
    /**
     * Stores bitmap under key, creating the entry if needed and pinning it to a non-null ref, then
     * adjusts the byte total and trims if over budget; storing the same bitmap again changes no
     * counts.
     */
    public final void putBitmap(final long key, final Bitmap bitmap, final Object ref) {
        synchronized (this) {
            final CacheEntry entry = this.findOrInsertEntry(key, ref);
            if (entry.bitmap != bitmap) {
                this.currentBytes -= entry.byteSize;
                entry.bitmap = bitmap;
                this.updateSize(entry);
                this.currentBytes += entry.byteSize;
                if (this.currentBytes > this.maxBytes) {
                    this.trimToSize(this.maxBytes);
                }
            }
        }
    }
    
    /**
     * Caller must hold the cache monitor. Returns the live entry refreshed with ref, or a new one
     * from newEntry placed in a reused tombstone slot or inserted in sorted position.
     */
    private CacheEntry findOrInsertEntry(final long key, final Object ref) {
        int slot = binarySearchKey(this.keys, 0, this.size, key);
        CacheEntry entry;
        if (slot >= 0) {
            entry = this.entries[slot];
            if (entry == BitmapCache.TOMBSTONE) {
                entry = (this.entries[slot] = this.newEntry(ref));
            }
            else {
                this.refreshEntry(entry, ref);
            }
        }
        else {
            slot = ~slot;
            // A tombstone at the insertion point can be reused: keys[slot - 1] < key < keys[slot],
            // so overwriting its key keeps the array sorted.
            if (slot < this.size && this.entries[slot] == BitmapCache.TOMBSTONE) {
                this.keys[slot] = key;
                entry = (this.entries[slot] = this.newEntry(ref));
            }
            else {
                // When full, squeezing out tombstones is tried before growing; the search is
                // redone because compaction moves keys.
                if (this.compactionNeeded && this.size >= this.keys.length) {
                    this.compact();
                    slot = ~binarySearchKey(this.keys, 0, this.size, key);
                }
                if (this.size >= this.keys.length) {
                    // Example: 510 full slots need computeCapacity(511) = 1022.
                    final int n = computeCapacity(this.size + 1);
                    final long[] newKeys = new long[n];
                    final CacheEntry[] newEntries = new CacheEntry[n];
                    System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                    System.arraycopy(this.entries, 0, newEntries, 0, this.entries.length);
                    this.keys = newKeys;
                    this.entries = newEntries;
                }
                if (this.size - slot != 0) {
                    System.arraycopy(this.keys, slot, this.keys, slot + 1, this.size - slot);
                    System.arraycopy(this.entries, slot, this.entries, slot + 1, this.size - slot);
                }
                ++this.size;
                this.keys[slot] = key;
                entry = (this.entries[slot] = this.newEntry(ref));
            }
        }
        return entry;
    }
    
    /**
     * An entry with an owner is pinned and kept out of the LRU list; one without goes to the LRU
     * head with the current time.
     */
    private CacheEntry newEntry(final Object ref) {
        final CacheEntry entry = new CacheEntry();
        if (ref != null) {
            entry.reference = new WeakReference(ref);
        }
        else {
            final CacheEntry oldHead = this.lruSentinel.next;
            entry.prev = this.lruSentinel;
            entry.next = oldHead;
            this.lruSentinel.next = entry;
            oldHead.prev = entry;
            entry.lastUsed = AppUtils.now();
        }
        return entry;
    }
    
    /**
     * Unlinks only unowned entries, since owned ones are not in the list, subtracts the bytes and
     * leaves a tombstone for compaction.
     */
    private void removeAt(final int index) {
        final CacheEntry entry = this.entries[index];
        if (entry.reference == null) {
            entry.next.prev = entry.prev;
            entry.prev.next = entry.next;
            entry.next = (entry.prev = null);
        }
        this.currentBytes -= entry.byteSize;
        this.entries[index] = BitmapCache.TOMBSTONE;
        this.compactionNeeded = true;
    }
    
    /**
     * Sums getByteCount of the single bitmap and of each non-null frame; callers subtract the old
     * value from currentBytes before and add the new one after.
     */
    private void updateSize(final CacheEntry entry) {
        entry.byteSize = ((entry.bitmap != null) ? entry.bitmap.getByteCount() : 0);
        if (entry.bitmaps != null) {
            for (int n = entry.bitmaps.length, i = 0; i < n; ++i) {
                entry.byteSize += ((entry.bitmaps[i] != null) ? entry.bitmaps[i].getByteCount() : 0);
            }
        }
    }
    
    /**
     * Pins the entry to ref's object when ref is non-null and the entry is unowned or owned by
     * another object, unlinking it from the LRU list first if it was unowned.
     */
    void setReference(final CacheEntry entry, final WeakReference ref) {
        if (ref != null && (entry.reference == null || entry.reference.get() != ref.get())) {
            if (entry.reference == null) {
                entry.next.prev = entry.prev;
                entry.prev.next = entry.next;
                entry.next = (entry.prev = null);
            }
            entry.reference = ref;
        }
    }
    
    /**
     * A non-null ref pins the entry to that object, replacing any other owner. With null, a live
     * owner keeps it pinned; otherwise the entry moves to the LRU head with a fresh timestamp,
     * unlinked first only if it was already listed.
     */
    private void refreshEntry(final CacheEntry entry, final Object ref) {
        if (ref != null) {
            if (entry.reference == null) {
                entry.next.prev = entry.prev;
                entry.prev.next = entry.next;
                entry.next = (entry.prev = null);
                entry.reference = new WeakReference(ref);
            }
            else if (entry.reference.get() != ref) {
                entry.reference = new WeakReference(ref);
            }
        }
        else {
            if (entry.reference != null) {
                if (entry.reference.get() != null) {
                    return;
                }
                entry.reference = null;
            }
            else {
                entry.next.prev = entry.prev;
                entry.prev.next = entry.next;
            }
            final CacheEntry oldHead = this.lruSentinel.next;
            entry.prev = this.lruSentinel;
            entry.next = oldHead;
            this.lruSentinel.next = entry;
            oldHead.prev = entry;
            entry.lastUsed = AppUtils.now();
        }
    }
    
    private void moveToLruHead(final CacheEntry entry) {
        if (entry.reference != null) {
            if (entry.reference.get() != null) {
                return;
            }
            entry.reference = null;
        }
        else {
            entry.next.prev = entry.prev;
            entry.prev.next = entry.next;
        }
        final CacheEntry oldHead = this.lruSentinel.next;
        entry.prev = this.lruSentinel;
        entry.next = oldHead;
        this.lruSentinel.next = entry;
        oldHead.prev = entry;
        entry.lastUsed = AppUtils.now();
    }
    
    /**
     * Runs loader into holder, stores the result pinned to ownerRef, then tells every live
     * listener. A failing decoder is ignored and the entry is still created or kept.
     */
    void runDecoder(final BitmapLoader loader, final long key, final BitmapHolder holder, final WeakReference ownerRef) {
        try {
            loader.decode(key, holder);
        }
        catch (Throwable t) {}
        holder.reset();
        synchronized (this) {
            // Created unowned and then pinned by setReference, so a null ownerRef leaves the entry
            // in the LRU list.
            final CacheEntry entry = this.findOrInsertEntry(key, null);
            this.setReference(entry, ownerRef);
            // Fields the decoder left null keep the entry's previous bitmaps, so a failed decode
            // does not erase them.
            final Bitmap newBitmap = (holder.bitmap != null) ? holder.bitmap : entry.bitmap;
            final Bitmap[] newBitmaps = (holder.bitmaps != null) ? holder.bitmaps : entry.bitmaps;
            this.currentBytes -= entry.byteSize;
            entry.bitmap = newBitmap;
            entry.bitmaps = newBitmaps;
            this.updateSize(entry);
            this.currentBytes += entry.byteSize;
            if (this.currentBytes > this.maxBytes) {
                this.trimToSize(this.maxBytes);
            }
        }
        // Listeners run outside the cache monitor on the decoding thread, under the list lock,
        // with the holder's raw results, which may be null.
        synchronized (this.listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                final BitmapListener l = (BitmapListener) ((WeakReference) this.listeners.get(i)).get();
                if (l == null) {
                    this.listeners.remove(i);
                }
                else {
                    l.onBitmapsLoaded(key, holder.bitmap, holder.bitmaps);
                    ++i;
                }
            }
        }
    }
    
    /**
     * Returns the index of key in [start, start + len), or the complement of its insertion point:
     * over {10, 20, 30}, 20 gives 1, 25 gives ~2 = -3 and 40 gives ~3 = -4.
     */
    private static int binarySearchKey(final long[] array, final int start, final int len, final long key) {
        int lo = start - 1;
        int hi = start + len;
        while (hi - lo > 1) {
            final int mid = (hi + lo) / 2;
            if (array[mid] < key) {
                lo = mid;
            }
            else {
                hi = mid;
            }
        }
        if (hi == start + len) {
            hi = ~(start + len);
        }
        else if (array[hi] != key) {
            hi = ~hi;
        }
        return hi;
    }
    
    /**
     * Returns (2^i - 12) / 8 for the smallest i from 4 upward with minSize * 8 <= 2^i - 12: 256
     * gives 2048, which first fits 4084 at i = 12, so 510 slots.
     */
    private static int computeCapacity(final int minSize) {
        int v = minSize << 3;
        for (int i = 4; i < 32; ++i) {
            if (v <= (1 << i) - 12) {
                v = ((1 << i) - 12) / 8;
                return v;
            }
        }
        v = v / 8;
        return v;
    }
}
