/*
 * Holds a kind, a phase and 18 indexed int values; load reads a phase byte, stored one lower, then
 * 18 four-byte ints, and returns the offset past them.
 */
package eu.dalnovel;

import android.util.SparseIntArray;

import java.nio.ByteBuffer;

public class Stats {

    public int kind;
    public int phase;
    public SparseIntArray values;

    public Stats(int kind) {
        this.kind = kind;
        // Kind 4 defaults the phase to 2.
        phase = (kind % 3) + 1;
        values = new SparseIntArray(18);
    }

    final int load(ByteBuffer buffer, int offset) {
        values.clear();
        int index = offset + 1;
        phase = buffer.get(offset) + 1;
        offset = 0;
        while (offset < 18) {
            int value = buffer.getInt(index);
            values.put(offset, value);
            offset++;
            index += 4;
        }
        return index;
    }
}
