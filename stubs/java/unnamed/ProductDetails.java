/*
 * Each getter returns its constructor string unchanged.
 */
package unnamed;

/** Stand-in for the in-app billing helper's product details. */
public class ProductDetails {
	public String title, description, price;

	public ProductDetails(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
