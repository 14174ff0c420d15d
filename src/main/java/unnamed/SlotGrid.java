/*
 * Fixed-length array of Slots with title and subtitle strings; ItemMessageHandler treats the
 * subtitle as the name of the grid's owner. It assigns names, swaps cells, moves a slot into a
 * free cell, compares and copies state, and serializes in the same byte format as Slot. Index
 * arguments are 0-based array positions. Each Slot keeps the 1-based slotIndex from construction
 * and carries it along when swapped.
 */
package unnamed;

import eu.almenex.core.util.AppUtils;

import java.nio.ByteBuffer;

public class SlotGrid {
	public Slot [] slots;
	public String subtitle;
	public String title;

	public int slotId = -1;
	
	/**
	 * newInstance needs an accessible no-argument constructor; any failure is swallowed and leaves
	 * the remaining entries null.
	 */
	public SlotGrid(int slotCount, Class slotClass) {
		slots = new Slot[slotCount];
		try {
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				slots[i] = (Slot) slotClass.newInstance();
				slots[i].slotIndex = i + 1;
			}
		} catch (Throwable e) { }
	}
	
	/**
	 * A free cell has both kind and amount negative, and a slot already free is left alone.
	 * Otherwise it swaps with the first free cell. With none free, it is marked removed in place,
	 * so kind 4 with amount 2 becomes kind -4 and amount -1; kind 0 stays 0.
	 */
	public final void moveToEmpty(int slotIndex) {
		Slot slotFrom = slots[slotIndex];
		
		if (slotFrom.kind >= 0 || slotFrom.amount >= 0) {
			Slot slotTo;
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				slotTo = slots[i];
				if (slotTo.kind < 0 && slotTo.amount < 0) {
					
					swapSlots(slotIndex, i);
					return;	
				}
			}
			// mark slot as removed (no room in inventory)
			slotFrom.kind = slotFrom.kind < 0 ? slotFrom.kind : -slotFrom.kind;
			slotFrom.amount = -1;
		}
	}
	
	/**
	 * setActiveCount gives every positive slot the same amount, so the first positive one stands
	 * for all; with none positive the result is 1.
	 */
	public final int getActiveCount() {
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			if (slots[i].amount > 0) {
				return slots[i].amount;
			}
		}
		return 1;
	}

	/**
	 * Zero or negative amounts are ignored, and empty slots are left untouched.
	 */
	public final void setActiveCount(int amount) {
		if (amount > 0) {
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				if (slots[i].amount > 0) {
					slots[i].amount = amount;
				}
			}
		}
	}
	
	/**
	 * A name already present is not added twice. markHost prefers the nameless slot whose
	 * slotIndex is 1, wherever swaps have moved it, before falling back to the first nameless
	 * slot. A full grid drops the name silently.
	 */
	public final void addName(String name, boolean markHost) {
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			if (AppUtils.stringsEqualNonNull(slots[i].name, name)) {
				return;
			}
		}
		if (markHost) {
			// fill in host name for first slot
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				if (slots[i].name == null && slots[i].slotIndex == 1) {
					slots[i].name = name;
					return;
				}
			}
		}
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			if (slots[i].name == null) {
				slots[i].name = name;
				return;
			}
		}
	}
	
	public final void removeName(String name) {
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			if (AppUtils.stringsEqualNonNull(slots[i].name, name)) {
				slots[i].name = null;
			}
		}
	}

	public final void clearNames() {
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			slots[i].name = null;
		}
	}

	/**
	 * Copies values into this grid's own Slot objects; source needs at least as many slots as this
	 * grid.
	 */
	public final void copyFrom(SlotGrid source, boolean copyNames) {
		this.slotId = source.slotId;
		if (copyNames) {
			this.subtitle = source.subtitle;
			this.title = source.title;
		}
		for (int i = 0, iLen = slots.length; i < iLen; i++) {
			slots[i].copyFrom(source.slots[i], copyNames);
		}
	}
	
	/**
	 * slotId is always compared; fullEquality also compares subtitle, title and each slot's name.
	 */
	public final boolean matchesState(SlotGrid other, boolean fullEquality) {
		if (this.slotId == other.slotId
				&& (!fullEquality ||
					(AppUtils.stringEquals(this.subtitle, other.subtitle)
					&& AppUtils.stringEquals(this.title, other.title)))) {
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				if (!slots[i].matches(other.slots[i], fullEquality)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final void copySlotId(SlotGrid from) {
		this.slotId = from.slotId;
	}
	
	/**
	 * Synchronized on the grid; out-of-range indexes are silently ignored.
	 */
	public final synchronized void swapSlots(int slotA, int slotB) {
		if (slotA >= 0 && slotB >= 0 && slotA < slots.length && slotB < slots.length) {
			Slot tmpSlot = slots[slotA];
			slots[slotA] = slots[slotB];
			slots[slotB] = tmpSlot;
		}
	}
	
	public final boolean readFrom(boolean full, ByteBuffer reader) {
		boolean result = false;
		try {
			if (full) {
				subtitle = AppUtils.getNullableString(reader);
				title = AppUtils.getNullableString(reader);
			}

			slotId = reader.getInt();

			// The count byte is clamped to this grid's size, and any extra slot data is left
			// unread in the buffer.
			int itemCount = reader.get();
			if (itemCount > slots.length) {
				itemCount = slots.length;
			}
			for (int i = 0; i < itemCount; i++) {
				slots[i].readFrom(full, reader);
			}
			result = true;
		} catch (Throwable e) { }
		return result;
	}
	
	public final boolean writeTo(boolean full, ByteBuffer writer) {
		boolean result = false;
		try {
			if (full) {
				AppUtils.putString(writer, subtitle);
				AppUtils.putString(writer, title);
			}

			writer.putInt(slotId);

			// The slot count is written as a single byte, matching the count readFrom clamps.
			writer.put((byte) slots.length);
			for (int i = 0, iLen = slots.length; i < iLen; i++) {
				slots[i].writeTo(full, writer);
			}
			result = true;
		} catch (Throwable e) { }
		return result;
	}
}
