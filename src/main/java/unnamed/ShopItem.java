/*
 * Describes one shop entry and what choosing it does: validate returns a string resource id for
 * the error that applies (0 when allowed) and can toast it, while activate dispatches by name or
 * itemType to a purchase, a voucher dialog, a balance change or adding the pending effect.
 */
package unnamed;

import eu.dalnovel.R;

import android.app.Activity;
import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;

public class ShopItem {
	public int itemType, amount, count, quantity, value, money;
	public String topLabel, bottomLabel, placeholderText;
	public String name;
	public boolean filtered;
	public ShopEntry pendingEffect;
	
	public ShopItem(int itemType, int amount, int count, int money, int quantity, int value) {
		this.itemType = itemType;
		this.amount = amount;
		this.count = count;
		this.money = money;
		this.quantity = quantity;
		this.value = value;
	}
	/**
	 * The second argument is stored in count, not value. Items built this way have a name, the
	 * billing product id, and start its purchase when activated.
	 */
	public ShopItem(String name, int value, int amount) {
		this.count = value;
		this.name = name;
		this.amount = amount;
	}
	final public int validate(boolean announce) {
		int error = 0;
		if (pendingEffect != null) {
			error = ShopInventory.getInstance().getErrorFor(pendingEffect);
		}
		if (itemType == 5 && error == 0) {
			error = ShopInventory.getInstance().getReferralError();
		}
		// Name checks run last, so a filter error replaces any earlier error.
		if (name != null) {
			if (filtered) {
				error = R.string.shop_error_filter;
			}
			if (AppUtils.stringEquals(name, (String)GameApplication.instance.stringTable.get(19)) && ShopInventory.getInstance().hasEntryFlags(48)) {
				error = R.string.shop_error_filter;
			}
		}
		if (error != 0 && announce) {
			ToastManager.showMessage(0, error, false);
		}
		return error;
	}
	final public boolean isRedirect() {
		return itemType == 4;
	}
	/**
	 * Returns false only for item types with no action; a set name takes precedence over itemType.
	 */
	final public boolean activate(Activity a, int fm) {
		boolean b = true;
		if (name != null) {
			// start the billing purchase of the named product
			MultiplayerManager2.instance.peerRegistry.invite(a, name);
		} else if (itemType == 2) {
			VoucherDialog2 vd2 = new VoucherDialog2();
			vd2.showIn(a, fm, false, true);
		} else if (itemType == 5) {
			VoucherDialog vd = new VoucherDialog();
			vd.showIn(a, fm, false, true);
		} else if (itemType == 3) {
			// A value of 0 clears the shop instead of subtracting.
			if (value == 0) {
				ShopInventory.getInstance().onClear();
			} else {
				ShopInventory.getInstance().addAmount(-value, 0);
			}
		} else if (itemType == 4) {
			ShopInventory.getInstance().tryAddEntry(pendingEffect);
		} else {
			b = false;
		}
		return b;
	}
	final public void startEffect(int flags, long l) {
		// The effect is built with the negated value; validate checks it and type 4 activation
		// adds it.
		pendingEffect = new ShopEntry();
		pendingEffect.setValues(flags, -value, l);
	}
}
