/*
 * Keeps a list of StateItem objects and persists them per user in the default SharedPreferences.
 * serialize writes the revision, the user id and each enabled item into stateBuffer; encode
 * compresses and encrypts that into encodedBuffer; save stores it as Base64 under storeName +
 * userId. load runs the path in reverse: it picks the user id, reads the string, decode refills
 * stateBuffer, and parseBuffer hands each record to the matching item. serialize, decode,
 * isSameStateAs and hasData all share stateBuffer, so each call overwrites what the previous one
 * left there.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;

public class StateStore
{
    protected String storeName;
    public int revision;
    public String userId;
    public ArrayList items;

    protected ByteBuffer stateBuffer;
    protected ByteBuffer encodedBuffer;
    /**
     * Set by load when data was found under the bare storeName; the next save under a different
     * key removes that older entry.
     */
    protected String pendingRemoveKey;
    /**
     * Preference key that remembers the last room id, which becomes the user id.
     */
    public static String googleIdPrefKey = "lastgoogleid";

    public StateStore(String storeName) {
        this.storeName = storeName;
        // Starts at 8 KiB; serialize doubles it on overflow and decode may enlarge it.
        stateBuffer = ByteBuffer.allocate(8192);
        revision = 0;
        userId = "";
        items = new ArrayList();
    }

    public final void setUserId(String gid) {
        userId = gid;
        // Item 50 must be a ShopInventory or absent, otherwise the cast throws.
        ShopInventory inv = (ShopInventory)findItem(50);
        if (inv != null) {
            inv.setGid(gid);
        }
    }

    /**
     * Compares the serialized bytes, which include the revision and the user id. Both stores'
     * stateBuffers are overwritten, and any exception gives false.
     */
    public final boolean isSameStateAs(StateStore other) {
        boolean result = false;
        try {
            serialize();
            other.serialize();
            ByteBuffer buff2 = other.stateBuffer;
            if (stateBuffer.position() == buff2.position()) {
                int i = 0;
                int size = stateBuffer.position();
                while (i < size) {
                    if (stateBuffer.get(i) != buff2.get(i)) return false;
                    i++;
                }
                result = true;
            }

        }
        catch (Throwable error) {

        }
        return result;
    }

    public final void resetItems() {
        int size = items.size();
        for (int i = 0; i < size; i = i + 1) {
            StateItem item = (StateItem)items.get(i);
            item.reset();
        }
    }

    public final boolean isIdle() {
        // A revision of -1 counts as idle whatever the items report.
        if (StateStore.this.revision != -1) {
            int size = items.size();
            for (int i = 0; i < size; i = i + 1) {
                StateItem item = (StateItem)items.get(i);
                if (!item.isItemIdle()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public final void clearItems() {
        pendingRemoveKey = null;
        int index = 0;
        int size = items.size();
        for (; index < size; ++index) {
            StateItem item = (StateItem)items.get(index);
            item.onClear();
        }
    }

    public final boolean mergeFrom(StateStore other) {
        boolean result = false;
        // Merges only from a store that is not idle, matching items by id; items that exist only
        // in the other store are ignored. Returns true if any item reported a merge.
        if (!other.isIdle()) {
            int size = items.size();
            for (int i = 0; i < size; i = i + 1) {
                StateItem item = (StateItem)items.get(i);
                StateItem item2 = other.findItem(item.id);
                if (item2 != null) {
                    result |= item.mergeFrom(item2);
                }
            }

        }
        return result;
    }

    public final void addItem(StateItem item) {
        // Duplicates are not checked; findItem returns the first item with a given id.
        items.add(item);
    }

    public final StateItem findItem(int id) {
        int size = items.size();
        StateItem item;
        for (int i = 0; i < size; i = i + 1) {
            item = (StateItem) items.get(i);
            if (item.id == id) {
                return item;
            }
        }
        item = null;
        return item;
    }

    public final void save(SharedPreferences.Editor editor) {
        serialize();
        encode(AppUtils.instance.deviceKey);
        try {
            String data = AppUtils.toBase64(encodedBuffer);
            String key = storeName + userId;
            // With a null editor, save opens and commits its own; with a caller's editor,
            // committing is left to the caller.
            SharedPreferences.Editor prefs = editor == null ? PreferenceManager.getDefaultSharedPreferences(GameApplication.instance).edit() : editor;
            prefs.putString(key, data);
            if (pendingRemoveKey != null && !AppUtils.stringEquals(key, pendingRemoveKey)) {
                // Writing null removes the key in SharedPreferences, so the old entry goes only
                // after the new one is written under a different key.
                prefs.putString(pendingRemoveKey, null);
            }
            pendingRemoveKey = null;
            if (editor == null) {
                prefs.commit();
            }
        }
        catch (Throwable err) {
            AppUtils.logFormat("save encoded error: %s",err.toString());
        }
    }

    public final void load() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameApplication.instance);
        // A current room id becomes the user id and is remembered; without one, the remembered id
        // is used, or "" if none was stored.
        String key1 = MultiplayerManager2.instance.getRoomId();
        if (key1 != null) {
            prefs.edit().putString(googleIdPrefKey, key1).commit();
        }
        else {
            key1 = prefs.getString(googleIdPrefKey, "");
        }
        // If the same user is already loaded, load returns without reading; for a different user
        // the items are cleared first. An empty userId skips both checks.
        if (!userId.isEmpty()) {
            if (userId.contentEquals(key1)) return;
            clearItems();
        }
        userId = key1;
        ShopInventory inv = (ShopInventory)findItem(50);
        if (inv != null) {
            inv.setGid(key1);
        }
        // Example: store "gamesstates" with user "abc" reads "gamesstatesabc"; if that is missing
        // and no removal is pending, it falls back to "gamesstates" and marks that key for
        // removal.
        String key = storeName + userId;
        String data = prefs.getString(key, null);
        if (data != null) {
            pendingRemoveKey = null;
        }
        else if (pendingRemoveKey == null) {
            data = prefs.getString(storeName, null);
            if (data != null) {
                pendingRemoveKey = storeName;
            }
        }

        if (data != null) {
            byte[] buffer = AppUtils.fromBase64(data);
            decode(buffer, buffer.length, AppUtils.instance.deviceKey);
            // Empty decoded data leaves the items as they are, while data that cannot be parsed
            // for this user clears them.
            if (stateBuffer.position() > 0 && !parseBuffer(stateBuffer, stateBuffer.position())) {
                clearItems();
            }
        }
    }

    public final int serialize() {
        boolean condition = true;
        while (condition) {
            try {
                stateBuffer.clear();
                // Layout: 4-byte revision, 1-byte user id length, the id bytes, then one record
                // per enabled item.
                stateBuffer.order(ByteOrder.BIG_ENDIAN);
                stateBuffer.putInt(revision);
                byte[] userIdBytes = userId.getBytes();
                stateBuffer.put((byte)userIdBytes.length);
                stateBuffer.put(userIdBytes, 0, userIdBytes.length);
                int size = items.size();
                for (int i = 0; i < size; ++i) {
                    StateItem item = (StateItem) items.get(i);
                    if (item.enabled) {
                        int pos = stateBuffer.position();
                        // Placeholder for the record length, patched once writeState returns.
                        // Example: an item that writes 8 bytes gets length 12 + 8 = 20 at pos; if
                        // writeState returns false, the position is rewound and the record is
                        // dropped.
                        stateBuffer.putInt(0);
                        stateBuffer.putInt(item.id);
                        stateBuffer.putInt(item.version);
                        if (!item.writeState(false, stateBuffer)) {
                            stateBuffer.position(pos);
                        }
                        else {
                            stateBuffer.putInt(pos, stateBuffer.position() - pos);
                        }
                    }
                }
                condition = false;
            }
            catch (BufferOverflowException overflow) {
                // Each overflow restarts the whole write in a buffer twice as large (8192, 16384,
                // ...); once the capacity reaches 262144 it stops with an empty buffer, so
                // serialize returns 0.
                if (stateBuffer.capacity() < 262144) {
                    stateBuffer = ByteBuffer.allocate(stateBuffer.capacity() * 2);
                }
                else {
                    AppUtils.logFormat("Reached save capacity limit %d.", stateBuffer.capacity());
                    stateBuffer.clear();
                    condition = false;
                }
            }
            catch (Throwable t) {
                AppUtils.logFormat("Save error(i): %s", t.toString());
                stateBuffer.clear();
                condition = false;
            }

        }
        return stateBuffer.position();
    }

    /**
     * Returns true only when the header fits and the stored user id equals userId; a failure while
     * reading one item shows a debug message and moves on to the next record.
     */
    private boolean parseBuffer(ByteBuffer buffer, int count) {
        boolean result = false;
        try {
            buffer.order(ByteOrder.BIG_ENDIAN);
            if (count >= 5) {
                int length = buffer.get(4) & 0xff;
                if (count >= 5 + length) {
                    revision = buffer.getInt(0);
                    int ofs = buffer.arrayOffset();
                    String str = new String(buffer.array(), ofs + 5, length);
                    if (AppUtils.stringEquals(userId, str)) {
                        // Records: total length, item id, item version, then the item's data
                        int pos = 5 + length;
                        // Needs more than 8 bytes left to read a record, and stops at one whose
                        // length runs past count. Example: a 3-byte user id puts the first record
                        // at offset 8.
                        while (pos + 8 < count) {
                            length = stateBuffer.getInt(pos);
                            if (pos + length > count) {
                                break;
                            }
                            int val = buffer.getInt(pos + 4);

                            StateItem item = findItem(val);
                            if (item != null) {
                                try {
                                    if (item.enabled) {
                                        // The item reads a view that starts after the 12-byte
                                        // record header, together with the version stored in that
                                        // record.
                                        item.readState(false, ByteBuffer.wrap(buffer.array(), ofs + pos + 12, length - 12), buffer.getInt(pos + 8));
                                    }
                                }
                                catch (Throwable error) {
                                    String ex = "loadState error: " + item.getClass().getName();
                                    ToastManager.showDebugMessage(ex);
                                }
                            }
                            pos += length;
                        }
                        result = true;
                    }
                }
            }
        }
        catch (Throwable error) {
            AppUtils.logFormat("Load from buffer error: %s", error.toString());
        }
        return result;
    }

    public final boolean hasData() {
        // Parsing feeds every record to readState, so this also applies the buffered state to the
        // items, not only checks it.
        return stateBuffer != null && parseBuffer(stateBuffer, stateBuffer.position());
    }

    public final int encode(byte[] key) {
        int result = 0;
        try {
            // encodedBuffer is kept 64 bytes larger than stateBuffer's capacity and reused while
            // it is big enough.
            if (encodedBuffer == null || encodedBuffer.capacity() < stateBuffer.capacity() + 64) {
                encodedBuffer = ByteBuffer.allocate(stateBuffer.capacity() + 64);
            }

            AppUtils.instance.compressAndEncrypt(stateBuffer, encodedBuffer, key);
            result = encodedBuffer.position();
        }
        catch (Throwable error) {
            AppUtils.logFormat("Encode error: %s", error.toString());
        }
        return result;
    }

    public final byte[] getEncoded() {
        // Copies up to the current position, and gives null when nothing has been encoded.
        return encodedBuffer != null && encodedBuffer.position() != 0 ? Arrays.copyOf(encodedBuffer.array(), encodedBuffer.arrayOffset() + encodedBuffer.position()) : null;
    }

    public final int decode(byte[] buffer, int count, byte[] key) {
        int r = 0;
        try {
            stateBuffer.clear();
            if (count < 4) return r;

            ByteBuffer buff = ByteBuffer.wrap(buffer, 0, count);
            // The first 4 bytes, read big-endian, give the decoded size. Example: 10000 has
            // exponent 13, so the new capacity is 1 << 14 = 16384.
            int size = buff.getInt(0);
            if (size >= stateBuffer.capacity()) {
                float f = (float)size;
                stateBuffer = ByteBuffer.allocate(1 << 1 + Math.getExponent(f));
            }

            buff.position(count);
            count = AppUtils.instance.decryptAndInflate(buff, stateBuffer, key, 0);
            // A negative result from decryptAndInflate empties the buffer, so decode then returns
            // 0.
            if (count < 0) {
                stateBuffer.clear();
                AppUtils.logFormat("Decode error(i): %d", count);
            }
        }
        catch (Throwable error) {
            stateBuffer.clear();
            AppUtils.logFormat("Decode error(o): %s", error.toString());
        }
        // Returns the decoded length, which is 0 for input shorter than 4 bytes or on any failure.
        r = stateBuffer.position();
        return r;
    }
}
