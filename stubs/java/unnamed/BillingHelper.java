package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the in-app billing helper. No billing service is here, so it answers unpaid: setup,
 * inventory queries and purchases all end with BILLING_UNAVAILABLE, nothing is owned and no purchase
 * completes.
 */
public class BillingHelper {
	public BillingHelper(Context context, String key) {
	}

	private BillingResult unavailable() {
		return new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	public void startSetup(BillingSetupListener listener) {
		listener.onSetupFinished(unavailable());
	}

	public void queryInventory(boolean details, List<String> skus, InventoryListener listener) {
		listener.onInventoryLoaded(unavailable(), null);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
		listener.onPurchaseFinished(unavailable(), null);
	}

	public void dispose() {
		// nothing to release
	}
}
