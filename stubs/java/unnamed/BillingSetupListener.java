package unnamed;

/** Stand-in for the in-app billing helper's setup callback. */
public interface BillingSetupListener {
	void onSetupFinished(BillingResult result);
}
