package unnamed;

/** Stand-in for the in-app billing helper's purchase callback. */
public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
