package unnamed;

import java.util.HashMap;

/** Stand-in for the in-app billing helper's inventory: product details and purchases by product id. */
public class Inventory {
	public HashMap<String, ProductDetails> details = new HashMap<String, ProductDetails>();
	public HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public ProductDetails getDetails(String productId) {
		return details.get(productId);
	}

	public boolean hasPurchase(String productId) {
		return purchases.containsKey(productId);
	}
}
