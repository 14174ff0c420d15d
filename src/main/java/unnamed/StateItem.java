/*
 * Base for one persisted piece of state in a StateStore. id selects it in findItem and in saved
 * records, enabled decides whether it is written and read, and version is stored in each record
 * and passed back to readState. By default it writes an empty record, reads nothing, never merges
 * and is never idle, so subclasses override the parts they persist.
 */
package unnamed;

import java.nio.ByteBuffer;

public class StateItem
{
    public int id;
    public boolean enabled;
    public int version;

    protected static final ByteBuffer scratchBuffer = ByteBuffer.allocate(1120);

    public StateItem(int id) {
        this.id = id;
        enabled = true;
    }

    public final StateItem disable() {
        enabled = false;
        return this;
    }

    public void reset() {

    }

    public boolean readState(boolean applying, ByteBuffer buffer, int version) {
        return false;
    }

    public boolean writeState(boolean applying, ByteBuffer buffer) {
        // Returning true keeps the record, so a plain StateItem still saves its 12-byte header
        // with no data; returning false makes serialize drop it.
        return true;
    }

    public void onClear() {

    }

    public boolean mergeFrom(StateItem other) {
        return false;
    }

    public boolean isItemIdle() {
        // Returning false makes any store that holds a plain StateItem count as not idle, so
        // mergeFrom will proceed from it.
        return false;
    }

}
