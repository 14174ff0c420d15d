/*
 * Sorted int-to-long map backed by two parallel arrays: keys stay ascending in the first size
 * slots, and each value sits at its key's index. Lookups binary-search the keys; put inserts by
 * shifting the tail right, while append skips the search when the key is larger than the last one.
 * Capacity grows through idealLongSize, which rounds up to sizes that fill power-of-two byte
 * blocks minus 12.
 */
package eu.almenex.core.util;

public class SparseLongArray implements Cloneable {

    /**
     * Shared arrays for capacity 0; growKeys replaces them on the first insert.
     */
    private static final int[] EMPTY_INTS = new int[0];
    private static final long[] EMPTY_LONGS = new long[0];
    private int[] keys;
    private long[] values;
    /**
     * Slots at and beyond size hold no entries.
     */
    private int size;

    public Object clone() {
        return copy();
    }

    public SparseLongArray() {
        this(10);
    }

    public SparseLongArray(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = EMPTY_INTS;
            values = EMPTY_LONGS;
        } else {
            initialCapacity = idealLongSize(initialCapacity);
            keys = new int[initialCapacity];
            values = new long[initialCapacity];
        }
        size = 0;
    }

    /**
     * Clones the arrays after the shallow clone, so the copy does not share storage; the catch
     * cannot trigger because the class implements Cloneable.
     */
    public final SparseLongArray copy() {
        SparseLongArray third = null;
        try {
            third = (SparseLongArray) super.clone();
            third.keys = (int[]) keys.clone();
            third.values = (long[]) values.clone();

        } catch (CloneNotSupportedException e) {
            return third;
        }

        return third;
    }

    public final long get(int key, long valueIfKeyNotFound) {
        int index = binarySearch(keys, size, key);
        if (index >= 0) {
            return values[index];
        } else {
            return valueIfKeyNotFound;
        }
    }

    public final void put(int key, long value) {
        int index = binarySearch(keys, size, key);
        if (index >= 0) {
            values[index] = value;
        } else {
            // Recovers the insertion point. Example: keys [2, 5, 9] and put 7; the search returns
            // ~2, 9 shifts to index 3, and 7 is written at 2.
            index = ~index;
            if (size >= keys.length) {
                growKeys(size + 1);
            }
            if (size - index != 0) {
                System.arraycopy(keys, index, keys, index + 1, size - index);
                System.arraycopy(values, index, values, index + 1, size - index);
            }
            keys[index] = key;
            values[index] = value;
            size++;
        }
    }

    public final int size() {
        return size;
    }

    public final int keyAt(int index) {
        return keys[index];
    }

    public final long valueAt(int index) {
        return values[index];
    }

    public final void append(int key, long value) {
        // A key not greater than the last falls back to put, which keeps the order and replaces
        // duplicates.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
        } else {
            int pos = size;
            if (pos >= keys.length) {
                growKeys(pos + 1);
            }
            keys[pos] = key;
            values[pos] = value;
            pos++;
            size = pos;
        }
    }

    private void growKeys(int minNeededSize) {
        minNeededSize = idealLongSize(minNeededSize);
        int nkeys[] = new int[minNeededSize];
        long nvalues[] = new long[minNeededSize];
        // Copies the whole old arrays, including unused slots.
        System.arraycopy(keys, 0, nkeys, 0, keys.length);
        System.arraycopy(values, 0, nvalues, 0, values.length);
        keys = nkeys;
        values = nvalues;
    }

    public String toString() {
        if (size() <= 0) {
            return "{}";
        }
        // Initial capacity assumes about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            long value = valueAt(i);
            buffer.append(value);
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Returns the smallest 2^i − 12 with i from 4 to 31 that is at least num; larger values come
     * back unchanged. Example: 80 becomes 2^7 − 12 = 116.
     */
    private static int idealByteSize(int num) {
        for (int i = 4; i < 32; i++) {
            if (num <= (1 << i) - 12) {
                num = (1 << i) - 12;
                break;
            }
        }
        return num;
    }

    /**
     * Converts longs to bytes and back. Example: the default 10 gives 80 bytes, rounded to 116,
     * and 116 / 8 = 14 slots.
     */
    private static int idealLongSize(int size) {
        return idealByteSize(size << 3) / 8;
    }

    /**
     * Returns the index of value, or ~insertionPoint (always negative) when it is absent; the
     * unsigned shift keeps lo + hi from overflowing.
     */
    private static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

}
