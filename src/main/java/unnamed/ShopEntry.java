/*
 * Holds one record of a shop ledger (a purchase, a voucher, a referral or the device's running
 * balance) and moves it to and from a 32-byte binary form. The owning ShopInventory gives each new
 * record a rising stamp, checks it against earlier records with hasSameKeyIn and isSuperseded
 * before adding it, and sums amount and limit into its two balances. Vouchers are built by
 * parseCode from a Base64 code, and verifyResponse checks a signed server reply for that voucher.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;

public class ShopEntry {
    /**
     * Ordering key: ShopInventory sorts entries by stamp, and getBlockedUntil uses it as the
     * earliest start of a timed entry.
     */
    public long stamp;
    public long source;
    public int type;
    public int amount;
    /**
     * Meaning depends on type: a duration, Long.MAX_VALUE for a permanent flag, a voucher key in
     * type 4, or the secondary balance in type 2.
     */
    public long limit;

    public ShopEntry() {
    }

    /**
     * Copies only type, amount and limit; the stamp and device token are new, so the copy is a
     * fresh local record and not equal to the prototype under isSameAs.
     */
    public ShopEntry(ShopInventory owner, ShopEntry prototype) {
        this.stamp = owner.nextId();
        this.source = AppUtils.instance.token;
        this.type = prototype.type;
        this.amount = prototype.amount;
        this.limit = prototype.limit;
    }

    public final boolean isSameAs(ShopEntry other) {
        if (this.stamp == other.stamp && this.source == other.source && this.type == other.type && this.amount == other.amount && this.limit == other.limit) {
            return true;
        }
        return false;
    }

    /**
     * Field order and widths (8, 8, 4, 4, 8 bytes) must match writeTo. Revision 0 streams have
     * their type shifted up one bit, e.g. a stored 2 becomes 4.
     */
    public final boolean readFrom(ByteBuffer src, int revision) {
        this.stamp = src.getLong();
        this.source = src.getLong();
        this.type = src.getInt();
        this.amount = src.getInt();
        this.limit = src.getLong();
        if (revision == 0) {
            this.type <<= 1;
        }
        return true;
    }

    public final boolean writeTo(ByteBuffer dest) {
        dest.putLong(this.stamp);
        dest.putLong(this.source);
        dest.putInt(this.type);
        dest.putInt(this.amount);
        dest.putLong(this.limit);
        return true;
    }

    /**
     * Only type 4 vouchers with a nonzero upper half of limit are checked. The list is scanned
     * only below index limit, so sortAndPrune can pass the entry's own index and match only
     * earlier entries.
     */
    public final boolean hasSameKeyIn(ArrayList entries, int limit) {
        long targetKey;
        if (limit < 0) {
            limit = entries.size();
        }
        if (this.type != 4 || (targetKey = this.limit >>> 32) == 0L) {
            return false;
        }
        for (int i = 0; i < limit; ++i) {
            ShopEntry entry = (ShopEntry)entries.get(i);
            if (entry.type != 4 || entry.limit >>> 32 != targetKey) continue;
            return true;
        }
        return false;
    }

    /**
     * Entries of type 16 or above with a nonzero limit count as superseded when earlier entries
     * already grant all of their flag bits permanently; bit 1, the currency choice, is ignored.
     */
    public final boolean isSuperseded(ArrayList entries, int from) {
        int limit = from < 0 ? entries.size() : from;
        if (this.type < 16 || this.limit == 0L) {
            return false;
        }
        return ShopInventory.matchesFlags(this.type & ~1, entries, limit);
    }

    /**
     * Returns 4 for any mismatch or bad signature, 2 for an expired dated voucher, 3 for a wrong
     * room, and otherwise 0 or 1 depending on the key id in the first byte.
     */
    public final int verifyResponse(ShopInventory shop, byte[] response) {
        int len;
        if (this.type != 4 || response == null || response.length < 263) {
            return 4;
        }
        // Kept as a signed byte here, while parseCode masks it to 0..255.
        int nonce = response[2];
        int cat = (response[3] & 255) + ((response[4] & 255) << 8);
        // Example: byte1 = 5, nonce = 2, cat = 300 gives key (2*256+5) << 32 | 300 and cat 0,
        // which must equal limit and amount from parseCode.
        long key = (long)((nonce << 8) + (response[1] & 255)) << 32;
        if ((nonce & 16) == 0) {
            key |= (long)cat;
            cat = 0;
        }
        if (this.amount != cat || this.limit != key) {
            return 4;
        }
        boolean identity = (nonce & 1) == 0;
        if (identity) {
            len = 263;
        } else {
            // Non-dated replies carry a room id of byte5 bytes from offset 6, so the total is 6 +
            // id + 256 signature bytes.
            len = (response[5] & 255) + 262;
        }
        if (len != response.length) {
            return 4;
        }
        try {
            shop.initSignatures();
            // The last 256 bytes are a SHA512withRSA signature over everything before them.
            shop.verifier.update(response, 0, response.length - 256);
            if (!shop.verifier.verify(response, response.length - 256, 256)) {
                return 4;
            }
        }
        catch (Throwable t) {
            return 4;
        }
        int n = (response[0] == shop.serverKeyId) ? 0 : 1;
        if ((nonce & 1) == 0) {
            // Bytes 5 and 6 form a little-endian day count; e.g. 10 days gives 10*86400000 +
            // 129600000 = 993600000, compared with the stamp.
            long n2 = ((response[5] & 255) + ((response[6] & 255) << 8)) * 86400000L + 129600000L;
            if (n2 < this.stamp) {
                return 2;
            }
        } else {
            String id = new String(response, 6, response[5] & 255);
            if (!AppUtils.stringEquals(MultiplayerManager2.instance.getRoomId(), id)) {
                return 3;
            }
        }
        return n;
    }

    /**
     * Resets every field first, so a failed decode leaves type 0 and never a voucher. Returns the
     * decoded bytes, or null when decoding throws, for example on bad Base64 or too few bytes.
     */
    public final byte[] parseCode(ShopInventory shop, String code) {
        this.stamp = shop.nextId();
        this.source = AppUtils.instance.token;
        this.type = 0;
        this.amount = 0;
        this.limit = 0L;
        byte[] data;
        try {
            data = Base64.decode(code, 0);
            int nonce = data[2] & 255;
            int cat = (data[3] & 255) + ((data[4] & 255) << 8);
            this.limit = (long)((nonce << 8) + (data[1] & 255)) << 32;
            if ((nonce & 16) == 0) {
                this.limit |= (long)cat;
            } else {
                this.amount = cat;
            }
            // Only for dated codes with byte1 zero: the day count goes into bits 48 and up of
            // limit.
            if (data[1] == 0 && (nonce & 1) == 0) {
                this.limit |= (long)((data[5] & 255) + ((data[6] & 255) << 8)) << 48;
            }
            // Set last, so the entry becomes type 4 only after every byte read has succeeded.
            this.type = 4;
        }
        catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * Zeroes stamp and source, so the entry sorts first and is tied to no device.
     */
    public final void setValues(int originType, int originAmount, long originLimit) {
        this.source = 0L;
        this.stamp = 0L;
        this.type = originType;
        this.amount = originAmount;
        this.limit = originLimit;
    }
}
