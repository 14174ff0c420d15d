package unnamed;

/** Stand-in for the in-app billing helper's inventory callback. */
public interface InventoryListener {
	void onInventoryLoaded(BillingResult result, Inventory inventory);
}
