package unnamed;

/**
 * Represents an exception having to do with service.
 */
public class ServiceException extends Exception {

	/** Error object for this exception. */
	BillingResult error;


	public ServiceException(BillingResult error)
	{
		// Constructed with no cause.
		this(error, null);
	}

	public ServiceException(int code, String message)
	{
		this(new BillingResult(code, message));
	}

	public ServiceException(BillingResult error, Exception fromException)
	{
		// The message comes from the error object, so error must not be null.
		super(error.getMessage(), fromException);
		this.error = error;
	}

	public ServiceException(int code, String message, Exception fromException)
	{
		this(new BillingResult(code, message), fromException);
	}

	/**
	 * Gets the error data associated with this exception.
	 */
	public final BillingResult getError()
	{
		return this.error;
	}
}
