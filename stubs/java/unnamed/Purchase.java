package unnamed;

/** Stand-in for the in-app billing helper's purchase record. */
public class Purchase {
	public String productId, payload;

	public Purchase(String productId, String payload) {
		this.productId = productId;
		this.payload = payload;
	}

	public String getProductId() {
		return productId;
	}

	public String getPayload() {
		return payload;
	}
}
