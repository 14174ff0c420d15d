/*
 * Keeps the player's shop ledger as a list of ShopEntry records and derives two balances from it:
 * primaryBalance sums amounts of even types, and secondaryBalance sums the device balance, voucher
 * values and odd-type amounts. Every change runs sortAndPrune, which orders records by stamp and
 * drops ones made redundant by earlier records, and then recomputes both sums. Flags are granted
 * permanently by a limit of Long.MAX_VALUE or for a time by positive limits chained in stamp
 * order. The state is saved with writeState, restored with readState and combined with another
 * copy in mergeFrom. A server signature of the player id is requested over HTTP and its signed
 * reply sets signedUntil and the referral record.
 */
package unnamed;

import eu.dalnovel.R;

import android.util.Base64;
import android.util.SparseArray;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.DownloadListener;
import eu.almenex.core.util.DownloadTask;
import eu.almenex.core.util.ToastManager;

public class ShopInventory
extends StateItem
implements DownloadListener {
    /**
     * Passed to applyKey in setGid.
     */
    private static final byte[] cipherKey = new byte[] {0, 0, 0, 0, 0, 0, 0, 0}; // placeholder, set the real key here
    /**
     * Monotonic source of stamps; see nextId.
     */
    public long stampCounter;
    public long primaryBalance;
    public long secondaryBalance;
    public ArrayList entries;
    private DownloadTask signRequest;
    public String gid;
    public long syncStamp;
    public int syncVersion;
    public long signedUntil;
    public Signature signer;
    /**
     * RSA verifiers and signer built lazily by initSignatures; a null field means its key could
     * not be loaded yet.
     */
    Signature verifier;
    private Signature responseVerifier;
    byte serverKeyId;
    private long lastAdsNoticeTime;

    /**
     * The registered instance is the state item with id 50; requestSignature acts only for that
     * one.
     */
    public static ShopInventory getInstance() {
        return (ShopInventory)GameApplication.instance.progressState.findItem(50);
    }

    public ShopInventory() {
        super(50);
        this.version = 1;
        this.stampCounter = AppUtils.now();
        this.primaryBalance = 0;
        this.secondaryBalance = 0;
        this.syncStamp = 0;
        this.syncVersion = 0;
        this.entries = new ArrayList();
        try {
            // A missing or non-numeric entry leaves serverKeyId 0.
            this.serverKeyId = Byte.parseByte((String)GameApplication.instance.stringTable.get(1));
        }
        catch (Throwable throwable) {
            // empty catch block
        }
    }

    /**
     * Stores the id in Base64 after applyKey, or null for an empty input. Resetting signedUntil
     * makes the next hasValidSignature start a new request.
     */
    public final void setGid(String inputGid) {
        if (inputGid != null && !inputGid.isEmpty()) {
            byte[] bytes = inputGid.getBytes();
            ByteBuffer buffer = ByteBuffer.wrap(bytes, bytes.length, 0);
            AppUtils.instance.applyKey(buffer, AppUtils.instance.key, cipherKey);
            this.gid = AppUtils.toBase64(buffer);
        } else {
            this.gid = null;
        }
        this.signedUntil = 0;
    }

    /**
     * Returns false until onDownloaded has stored a positive signedUntil; starts at most one
     * pending request.
     */
    public final synchronized boolean hasValidSignature() {
        if (this.signedUntil > 0) {
            return true;
        }
        if (this.signRequest == null) {
            this.requestSignature();
        }
        return false;
    }

    /**
     * Requires the registered instance, a connection, an id of at least 8 characters and a host.
     * Any earlier request is aborted first, so only the latest reply is tracked in signRequest.
     */
    public final synchronized void requestSignature() {
        String bighash = null;
        if (ShopInventory.getInstance() != this || !GameApplication.instance.isOnlineAndActive() && !MultiplayerManager2.instance.isReady()) {
            return;
        }
        String host = (String)GameApplication.instance.stringTable.get(8);
        if (this.gid == null || this.gid.length() < 8 || host == null) {
            return;
        }
        if (this.signRequest != null) {
            this.signRequest.abort();
            this.signRequest = null;
        }
        this.initSignatures();
        try {
            this.signer.update(this.gid.getBytes());
            // Flags 11 are NO_PADDING, NO_WRAP and URL_SAFE, so the signature can sit in a query
            // string. If signing throws, bighash stays null and no request is sent.
            bighash = Base64.encodeToString(this.signer.sign(), 11);
        }
        catch (Throwable t) {
            // empty catch block
        }
        if (bighash != null) {
            this.signRequest = new DownloadTask(this, host + "_sign.php?gid=" + this.gid + "&sig=" + bighash, null);
            this.signRequest.start();
        }
    }

    /**
     * Each key is built only while its field is null, so a failed load is retried on the next
     * call. verifier checks voucher replies, responseVerifier checks sign replies, and signer
     * signs the id.
     */
    public final synchronized void initSignatures() {
        if (this.verifier == null) {
            try {
                SparseArray table = GameApplication.instance.stringTable;
                BigInteger modulus = new BigInteger(1, Base64.decode((String)table.get(2), 0));
                BigInteger exp = new BigInteger(1, Base64.decode((String)table.get(3), 0));
                this.verifier = Signature.getInstance("SHA512withRSA");
                this.verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exp)));
            }
            catch (Throwable t) {
                // empty catch block
            }
        }
        if (this.responseVerifier == null) {
            try {
                SparseArray table = GameApplication.instance.stringTable;
                BigInteger modulus = new BigInteger(1, Base64.decode((String)table.get(4), 0));
                BigInteger exp = new BigInteger(1, Base64.decode((String)table.get(5), 0));
                this.responseVerifier = Signature.getInstance("SHA512withRSA");
                this.responseVerifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exp)));
            }
            catch (Throwable t) {
                // empty catch block
            }
        }
        if (this.signer == null) {
            try {
                byte[] keyData = Base64.decode((String)GameApplication.instance.stringTable.get(6), 0);
                PrivateKey prv = KeyFactory.getInstance("RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(keyData));
                this.signer = Signature.getInstance("SHA512withRSA");
                this.signer.initSign(prv);
            }
            catch (Throwable t) {
                // empty catch block
            }
        }
    }

    /**
     * Shows a notice once per new ad-free end time. Ends already past and the permanent farFuture
     * value are only remembered, not shown.
     */
    public final void notifyAdsDisabled() {
        long ads = this.getBlockedUntil(48);
        if (ads >= AppUtils.now() && this.lastAdsNoticeTime != ads && ads != AppUtils.instance.farFuture) {
            this.lastAdsNoticeTime = ads;
            Date d = new Date(ads);
            // Date styles 2 and 3 are MEDIUM and SHORT.
            ToastManager.showCustomToast(R.string.shop_ads_disabled_title, null, R.string.shop_ads_disabled_desc, DateFormat.getDateInstance(2).format(d) + " " + DateFormat.getTimeInstance(3).format(d), 1, true);
        } else {
            this.lastAdsNoticeTime = ads;
        }
    }

    public final boolean isBlocked(int value) {
        return this.getBlockedUntil(value) > AppUtils.now();
    }

    public final boolean hasEntryFlags(int query) {
        return ShopInventory.matchesFlags(query, this.entries, -1);
    }

    /**
     * A permanent grant returns farFuture. Otherwise timed entries holding all query bits are
     * chained in list order, each starting at the later of its stamp and the previous end.
     * Example: stamp 1000 limit 500 ends at 1500; stamp 1200 limit 300 then runs 1500 to 1800.
     * Correct only while entries are sorted by stamp.
     */
    public final long getBlockedUntil(int query) {
        long max;
        if (ShopInventory.matchesFlags(query, this.entries, -1)) {
            return AppUtils.instance.farFuture;
        }
        int count = this.entries.size();
        long retval = 0;
        for (int i = 0; i < count; i = i + 1) {
            ShopEntry entry = (ShopEntry)this.entries.get(i);
            if ((entry.type & query) != query || entry.limit <= 0) continue;
            max = retval;
            if (retval <= entry.stamp) {
                max = entry.stamp;
            }
            retval = max + entry.limit;
        }
        return retval;
    }

    /**
     * Returns the larger of the counter and the current time and then advances it, so stamps never
     * repeat: counter 100 and now 90 returns 100 and leaves 101.
     */
    protected final long nextId() {
        long now = AppUtils.now();
        this.stampCounter = this.stampCounter >= now ? this.stampCounter : now;
        return this.stampCounter++;
    }

    /**
     * True when permanent entries among the first count, plus a connected peer for bits 16 and 32,
     * together cover every query bit. Example: permanent types 16 and 32 together satisfy query
     * 48. A query of 0 returns false.
     */
    protected static boolean matchesFlags(int query, ArrayList list, int count) {
        int retval = 0;
        if (count < 0) {
            count = list.size();
        }
        PeerRegistry reg = null;
        // Bits 16 and 32 count as granted when the peer named by string table entry 19 is
        // connected.
        if ((query & 48) != 0 && (reg = MultiplayerManager2.instance.getPeerRegistry()) != null && reg.connectedPeers.contains(GameApplication.instance.stringTable.get(19, ""))) {
            retval |= query & 48;
            if (retval == query) {
                return true;
            }
        }
        for (int i = 0; i < count; i = i + 1) {
            ShopEntry entry = (ShopEntry)list.get(i);
            if ((entry.type & query) == 0 || entry.limit != Long.MAX_VALUE) continue;
            retval |= entry.type & query;
            if (retval != query) continue;
            return true;
        }
        return false;
    }

    public final void addEntry(ShopEntry toAdd) {
        // Type 2 changes go into the single per-device balance record and are never added as
        // entries.
        if (toAdd.type == 2) {
            this.addAmount(toAdd.amount, toAdd.limit);
            return;
        }
        synchronized (this) {
            this.entries.add(toAdd);
            this.refreshBalances(toAdd);
        }
    }

    /**
     * Call after any change to entries. The target is saved only if pruning kept it; a negative
     * target amount is passed on as a positive value to setState.
     */
    public final synchronized void refreshBalances(ShopEntry target) {
        ShopInventory.sortAndPrune(this.entries);
        long ppb = this.primaryBalance;
        long spb = this.secondaryBalance;
        this.primaryBalance = ShopInventory.sumFree(this.entries);
        this.secondaryBalance = ShopInventory.sumAll(this.entries);
        if (target != null && this.entries.contains((Object)target)) {
            GameSession.instance.save(true);
        }
        if (ppb != this.primaryBalance || spb != this.secondaryBalance) {
            MultiplayerManager2.instance.showMoneyView();
            if (target != null && target.amount < 0) {
                GameSession.instance.setState(-target.amount);
            }
        }
    }

    public final boolean tryAddEntry(ShopEntry toAdd) {
        if (toAdd.type == 2) {
            return this.addAmount(toAdd.amount, toAdd.limit);
        }
        synchronized (this) {
            // Adds a copy with a new stamp, so the caller's object never enters the list.
            if (this.hasBalanceFor(toAdd) && !toAdd.isSuperseded(this.entries, -1) && !toAdd.hasSameKeyIn(this.entries, -1)) {
                this.addEntry(new ShopEntry(this, toAdd));
            } else {
                return false;
            }
        }
        // Types 48 and 49 are both the ad-removal purchase, in either currency.
        if ((toAdd.type & ~1) == 48) {
            MultiplayerManager2.instance.resetSession();
            this.notifyAdsDisabled();
        }
        return true;
    }

    public final int getReferralError() {
        // findEntryByFlag returns the first entry with bit 8 set; a nonzero limit there means a
        // referral is already active.
        ShopEntry entry = this.findEntryByFlag(8);
        if (entry != null && entry.limit != 0) {
            return R.string.shop_error_referral;
        }
        return 0;
    }

    /**
     * Checks run in this order, so a superseded entry reports the filter error even when money is
     * also short. 0 means no error.
     */
    public final int getErrorFor(ShopEntry toCheck) {
        if (toCheck.isSuperseded(this.entries, -1)) {
            return R.string.shop_error_filter;
        }
        if (toCheck.hasSameKeyIn(this.entries, -1)) {
            return R.string.voucher_used;
        }
        if (!this.hasBalanceFor(toCheck)) {
            return R.string.shop_error_money;
        }
        return 0;
    }

    public final boolean hasBalanceFor(ShopEntry toCheck) {
        // Bit 1 of the type selects the secondary balance. Gains always pass; a cost passes only
        // if the balance stays at or above zero, e.g. 50 with amount -80 fails.
        long balance = (toCheck.type & 1) == 0 ? this.primaryBalance : this.secondaryBalance;
        return (balance += toCheck.amount) >= 0 || toCheck.amount >= 0;
    }

    public final void onClear() {
        this.clear();
        GameSession.instance.save(true);
        MultiplayerManager2.instance.showMoneyView();
    }

    /**
     * Finds the one type 2 record whose source is this device's token, or appends an empty one
     * with a new stamp.
     */
    private ShopEntry findOrCreateRecord(boolean createIfMissing) {
        long source = AppUtils.instance.token;
        int count = this.entries.size();
        for (int i = 0; i < count; i = i + 1) {
            ShopEntry entry = (ShopEntry)this.entries.get(i);
            if (entry.type != 2 || entry.source != source) continue;
            return entry;
        }
        if (createIfMissing) {
            ShopEntry newEntry = new ShopEntry();
            newEntry.type = 2;
            newEntry.stamp = this.nextId();
            newEntry.source = source;
            this.entries.add(newEntry);
            return newEntry;
        }
        return null;
    }

    public final ShopEntry findEntryByFlag(int value) {
        int count = this.entries.size();
        for (int i = 0; i < count; i = i + 1) {
            ShopEntry entry = (ShopEntry)this.entries.get(i);
            if ((entry.type & value) == 0) continue;
            return entry;
        }
        return null;
    }

    /**
     * amount changes the primary balance and byValue the secondary; a negative change that would
     * take either below zero is refused before anything is changed.
     */
    public final boolean addAmount(int amount, long byValue) {
        if (this.primaryBalance + (long)amount < 0 && amount < 0 || this.secondaryBalance + byValue < 0 && byValue < 0) {
            return false;
        }
        synchronized (this) {
            ShopEntry entry = this.findOrCreateRecord(true);
            // The new stamp is the largest so far, so moving the record to the end keeps the list
            // sorted without a full sort.
            entry.stamp = this.nextId();
            ShopEntry shopEntry = entry;
            shopEntry.amount = shopEntry.amount + amount;
            ShopEntry shopEntry2 = entry;
            shopEntry2.limit = shopEntry2.limit + byValue;
            this.primaryBalance = ShopInventory.sumFree(this.entries);
            this.secondaryBalance = ShopInventory.sumAll(this.entries);
            this.entries.remove((Object)entry);
            this.entries.add(entry);
            GameSession.instance.save(true);
            MultiplayerManager2.instance.showMoneyView();
            if (amount < 0) {
                GameSession.instance.setState(-amount);
            }
        }
        return true;
    }

    /**
     * Includes every record with bit 1 clear, including the balance record, vouchers and
     * referrals.
     */
    public static long sumFree(ArrayList src) {
        long retval;
        long longSum = 0;
        int count = src.size();
        for (int i = 0; i < count; i = i + 1) {
            ShopEntry entry = (ShopEntry)src.get(i);
            retval = longSum;
            if ((entry.type & 1) == 0) {
                retval = longSum + (long)entry.amount;
            }
            longSum = retval;
        }
        return longSum;
    }

    /**
     * Type 2 adds its limit, type 4 adds the low 32 bits of its key, e.g. (k << 32) | 150 adds
     * 150, and other odd types add their amount.
     */
    public static long sumAll(ArrayList src) {
        long retval = 0;
        int count = src.size();
        int i = 0;
        while (i < count) {
            ShopEntry entry = (ShopEntry)src.get(i);
            if (entry.type == 2) {
                retval += entry.limit;
            } else if (entry.type == 4) {
                retval += entry.limit & 4294967295L;
            } else if ((entry.type & 1) == 1) {
                retval += (long)entry.amount;
            }
            ++i;
        }
        return retval;
    }

    /**
     * The sort is not stable for equal stamps. Pruning compares each entry only with the ones
     * before it, so the oldest of a pair survives, and i stays put after a removal because the
     * list shifts down.
     */
    public static void sortAndPrune(ArrayList entries) {
        int count = entries.size();
        int i = 0;
        // selection sort by stamp
        while (i < count) {
            int ci = i;
            ShopEntry where = (ShopEntry)entries.get(i);
            int j = i + 1;
            while (j < count) {
                ShopEntry candidate = (ShopEntry)entries.get(j);
                if (candidate.stamp < where.stamp) {
                    ci = j;
                    where = candidate;
                }
                j = j + 1;
            }
            if (ci != i) {
                entries.set(ci, entries.get(i));
                entries.set(i, where);
            }
            ++i;
        }
        i = 0;
        while (i < entries.size()) {
            ShopEntry entry = (ShopEntry)entries.get(i);
            if (!entry.isSuperseded(entries, i) && !entry.hasSameKeyIn(entries, i)) {
                ++i;
                continue;
            }
            entries.remove(i);
        }
    }

    /**
     * Exact five-field match among the first end entries, or all when end is negative.
     */
    protected final boolean containsMatch(ShopEntry entry, int end) {
        if (end < 0) {
            end = this.entries.size();
        }
        for (int i = 0; i < end; i = i + 1) {
            if (!entry.isSameAs((ShopEntry)this.entries.get(i))) continue;
            return true;
        }
        return false;
    }

    /**
     * Layout must match writeState. signedUntil is read only when bytes remain, so streams without
     * it keep the current value. Always returns false.
     */
    @Override
    public final boolean readState(boolean half, ByteBuffer src, int streamVersion) {
        boolean bl;
        synchronized (this) {
            this.stampCounter = src.getLong();
            this.syncStamp = src.getLong();
            this.syncVersion = src.getInt();
            this.entries.clear();
            int tempSize = src.getInt();
            int tempTypeEntry = 0;
            while (tempTypeEntry < tempSize) {
                ShopEntry tempShopEntry = new ShopEntry();
                tempShopEntry.readFrom(src, streamVersion);
                this.entries.add(tempShopEntry);
                ++tempTypeEntry;
            }
            if (src.position() < src.limit()) {
                this.signedUntil = src.getLong();
            }
            ShopInventory.sortAndPrune(this.entries);
            this.primaryBalance = ShopInventory.sumFree(this.entries);
            this.secondaryBalance = ShopInventory.sumAll(this.entries);
            bl = false;
        }
        return bl;
    }

    /**
     * Each entry takes 32 bytes after the 24-byte header.
     */
    @Override
    public final boolean writeState(boolean half, ByteBuffer buffer) {
        buffer.putLong(this.stampCounter);
        buffer.putLong(this.syncStamp);
        buffer.putInt(this.syncVersion);
        int count = this.entries.size();
        buffer.putInt(count);
        for (int i = 0; i < count; i = i + 1) {
            ((ShopEntry)this.entries.get(i)).writeTo(buffer);
        }
        buffer.putLong(this.signedUntil);
        return true;
    }

    /**
     * The stamp counter only moves forward, so stamps issued after a clear still sort after older
     * ones. signedUntil is kept.
     */
    public final void clear() {
        this.secondaryBalance = 0;
        this.primaryBalance = 0;
        this.entries.clear();
        long now = AppUtils.now();
        this.stampCounter = this.stampCounter >= now ? this.stampCounter : now;
        this.syncStamp = this.stampCounter;
        this.syncVersion = 0;
        if (this.signRequest != null) {
            this.signRequest.abort();
            this.signRequest = null;
        }
    }

    /**
     * Keeps the later signedUntil and the newer sync pair, and adds other-side entries that have
     * no exact match here, by reference. For this device's balance record only the one with the
     * newer stamp is kept. Returns whether anything changed.
     */
    @Override
    public final boolean mergeFrom(StateItem arg) {
        boolean changed;
        changed = false;
        if (!(arg instanceof ShopInventory)) return changed;
        ShopInventory shop = (ShopInventory)arg;
        synchronized (this) {
            boolean clearBadgeQueue = false;
            if (this.signedUntil < shop.signedUntil) {
                this.signedUntil = shop.signedUntil;
                changed = true;
                clearBadgeQueue = true;
            }
            if (shop.syncStamp > this.syncStamp) {
                this.syncStamp = shop.syncStamp;
                this.syncVersion = shop.syncVersion;
                changed = true;
            }
            long localToken = AppUtils.instance.token;
            int count = shop.entries.size();
            int i = 0;
            while (i < count) {
                ShopEntry src = (ShopEntry)shop.entries.get(i);
                if (!this.containsMatch(src, -1)) {
                    if (src.type == 2 && src.source == localToken) {
                        ShopEntry local = this.findOrCreateRecord(false);
                        if (local == null || local.stamp < src.stamp) {
                            // Removing null when no local record exists changes nothing.
                            this.entries.remove((Object)local);
                            this.entries.add((Object)src);
                            changed = true;
                        }
                    } else {
                        this.entries.add((Object)src);
                        changed = true;
                    }
                }
                ++i;
            }
            ShopInventory.sortAndPrune(this.entries);
            this.primaryBalance = ShopInventory.sumFree(this.entries);
            this.secondaryBalance = ShopInventory.sumAll(this.entries);
            if (clearBadgeQueue) {
                MultiplayerManager2.instance.resetSession();
            }
        }
        return changed;
    }

    @Override
    public final synchronized void onDownloaded(DownloadTask task, Object tag, byte[] content, int httpCode) {
        // Replies need a 256-byte signature; shorter ones leave the request pending.
        if (content == null || content.length < 256) {
            return;
        }
        if (this.signRequest == task) {
            this.signRequest = null;
        }
        long timeValid;
        int activeFlag;
        int count;
        try {
            // A null responseVerifier throws here and the reply is ignored.
            this.responseVerifier.update(content, 0, content.length - 256);
            if (!this.responseVerifier.verify(content, content.length - 256, 256)) {
                return;
            }
            String text = new String(content, 0, content.length - 256);
            String[] parts = text.split(" ");
            // The signed text must be space-separated: "0", the current id, the valid-until time,
            // an active flag and a count.
            if (parts.length < 5 || !AppUtils.stringEquals(parts[0], "0") || !AppUtils.stringEquals(parts[1], this.gid)) {
                return;
            }
            timeValid = Long.parseLong(parts[2]);
            activeFlag = Integer.parseInt(parts[3]);
            count = Integer.parseInt(parts[4]);
        }
        catch (Throwable t) {
            return;
        }
        if (this.signedUntil != timeValid) {
            this.signedUntil = timeValid;
            MultiplayerManager2.instance.resetSession();
        }
        ShopEntry entry = this.findEntryByFlag(8);
        // Example: active 1 and count 2 give amount 30 and limit Long.MAX_VALUE, which
        // matchesFlags treats as a permanent flag 8.
        int amount = ((activeFlag > 0 ? 1 : 0) + count) * 10;
        long flags = activeFlag > 0 ? Long.MAX_VALUE : 0;
        if (entry == null) {
            entry = new ShopEntry();
            entry.type = 8;
            entry.stamp = this.nextId();
            entry.source = AppUtils.instance.token;
            entry.limit = flags;
            entry.amount = amount;
            this.addEntry(entry);
        } else if (entry.limit != flags || entry.amount != amount) {
            entry.limit = flags;
            entry.amount = amount;
            // An existing record is changed in place; passing null recomputes balances without
            // saving.
            this.refreshBalances(null);
        }
    }
}
