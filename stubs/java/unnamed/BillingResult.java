package unnamed;

/**
 * Stand-in for the in-app billing helper's result (also ServiceException's error object). The
 * billing service is not here: the stand-in answers every request with BILLING_UNAVAILABLE.
 */
public class BillingResult {
	public static final int OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;
	public int code;
	public String message;

	public BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public final boolean isSuccess() {
		return code == OK;
	}

	public final String getMessage() {
		return message;
	}
}
