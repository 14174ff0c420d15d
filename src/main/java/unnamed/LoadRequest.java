/*
 * Queued asynchronous load; its equality drives duplicate detection in queueLoad and removal in
 * cancelLoad.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class LoadRequest {
    long key;
    WeakReference ownerRef;
    BitmapLoader decoder;
    
    protected LoadRequest() {
    }
    
    @Override
    public boolean equals(final Object other) {
        // Equal when keys match and either both owners refer to the same object or both are
        // absent.
        final LoadRequest request = (LoadRequest) other;
        return request.key == this.key && ((this.ownerRef != null && request.ownerRef != null) ? (this.ownerRef.get() == request.ownerRef.get()) : (this.ownerRef == request.ownerRef));
    }
}
