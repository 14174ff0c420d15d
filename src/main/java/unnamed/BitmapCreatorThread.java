/*
 * Background worker that drains the cache's pending requests, newest first, and exits after ten
 * idle seconds. A request whose key is already cached only gets its owner attached; otherwise
 * runDecoder decodes into the shared loadResult holder, whose bitmap fields are cleared afterward.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

class BitmapCreatorThread extends Thread {
    final BitmapCache cache;
    
    public BitmapCreatorThread(final BitmapCache cache) {
        super("BitmapCreator");
        this.cache = cache;
        this.setPriority(1);
    }
    
    @Override
    public void run() {
        while (true) {
            LoadRequest request = null;
            try {
                request = (LoadRequest) this.cache.pendingRequests.pollLast(10L, TimeUnit.SECONDS);
                if (request == null) {
                    // Polling once more under the cache monitor pairs with queueLoad's check of
                    // loaderThread under that lock, so a request queued just before exit is taken
                    // here or starts a new thread.
                    synchronized (this.cache) {
                        request = (LoadRequest) this.cache.pendingRequests.pollLast();
                        if (request == null) {
                            this.cache.loaderThread = null;
                            return;
                        }
                    }
                }
            }
            catch (Throwable t) {
                continue;
            }
            synchronized (this.cache) {
                final CacheEntry entry = this.cache.getEntry(request.key);
                if (entry != null) {
                    this.cache.setReference(entry, request.ownerRef);
                    continue;
                }
            }
            this.cache.runDecoder(request.decoder, request.key, this.cache.loadResult, request.ownerRef);
            this.cache.loadResult.bitmap = null;
            this.cache.loadResult.bitmaps = null;
        }
    }
}
