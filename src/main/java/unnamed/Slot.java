/*
 * One cell of a SlotGrid holding a kind, an amount and an optional player name, plus a 1-based
 * slotIndex set by the grid. It serializes as an optional name followed by two signed bytes and
 * packs itself into a long through encode. It looks up its player through MultiplayerManager2 for
 * availability and paint. SlotGrid treats negative kind and amount together as a free cell.
 */
package unnamed;

import android.graphics.Paint;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.RenderContext;

import java.nio.ByteBuffer;

public class Slot {
	public int kind;
	public int amount;
	public String name;
	public int slotIndex;

	/**
	 * Available when unowned, meaning amount is 0 or less, or when its name matches the local
	 * peer's id by non-null equality.
	 */
	public final boolean isAvailable() {
		return amount <= 0 || AppUtils.stringsEqualNonNull(
			MultiplayerManager2.instance.localPeer.id, name);
	}

	/**
	 * There are two layouts. An unnamed slot with non-negative amount puts slotIndex at bit 32,
	 * secondaryOffset's low 4 bits at bit 52 and amount in the low bits. Any other slot uses
	 * keyOffset's 4 bits at bit 52 and a different constant. Its low bits come from the peer's
	 * avatarId when available, else from the absolute kind, so kind -3 gives 3.
	 */
	public final long encode(int slotIndex, int keyOffset, int secondaryOffset) {
		long result;

		if (amount >= 0 && name == null) {
			result = 0x880000000000000L | ((long) (secondaryOffset & 0xf) << 52)
				| ((long) slotIndex << 32) | amount;
		} else {
			long key = ((long) slotIndex << 32)
				| (0x800000000000000L | ((long) (keyOffset & 0xf) << 52));

			PeerInfo participant = MultiplayerManager2.instance.findPeer(name);
			if (participant != null && participant.avatar != null
					&& (participant.id != null || kind < 0)) {
				result = participant.avatarId | key;
			} else {
				result = (kind > 0 ? kind : -kind) | key;
			}
		}
		return result;
	}

	/**
	 * A named slot resolves its peer by name. An unnamed slot with amount 0 or less maps to the
	 * local peer; an unnamed positive slot gives null.
	 */
	public final PeerInfo getDefinition() {
		// player or none
		return name != null ? MultiplayerManager2.instance.findPeer(name)
			: (amount <= 0 ? MultiplayerManager2.instance.localPeer : null);
	}

	public final boolean matches(Slot other, boolean checkName) {
		return kind == other.kind && amount == other.amount
			&& (!checkName || AppUtils.stringEquals(name, other.name));
	}

	/**
	 * lightingPaint is used only when the slot is unavailable, its peer is found, and that peer
	 * has not joined.
	 */
	public final Paint getPaint() {
		PeerInfo def = getDefinition();
		return !isAvailable() && def != null && !def.joined
			? RenderContext.instance.lightingPaint : RenderContext.instance.whitePaint;
	}

	public final void copyFrom(Slot source, boolean copyNames) {
		if (copyNames) {
			this.name = source.name;
		}
		this.kind = source.kind;
		this.amount = source.amount;
	}

	public boolean readFrom(boolean full, ByteBuffer reader) {
		if (full) {
			this.name = AppUtils.getNullableString(reader);
		}

		// Bytes are signed, so values written by writeTo outside -128..127 come back wrapped; an
		// amount of 200 reads as -56.
		this.kind = reader.get();
		this.amount = reader.get();

		return true;
	}

	public boolean writeTo(boolean full, ByteBuffer writer) {
		if (full) {
			AppUtils.putString(writer, name);
		}

		writer.put((byte) this.kind);
		writer.put((byte) this.amount);

		return true;
	}
}
