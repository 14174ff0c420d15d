package unnamed;

/**
 * Represents an exception having to do with service.
 */
public class ServiceException extends Exception {

	/** Error object for this exception. */
	ErrorInfo error;


	public ServiceException(ErrorInfo error)
	{
		// Constructed with no cause.
		this(error, null);
	}

	public ServiceException(int code, String message)
	{
		this(new ErrorInfo(code, message));
	}

	public ServiceException(ErrorInfo error, Exception fromException)
	{
		// The message comes from the error object, so error must not be null.
		super(error.getMessage(), fromException);
		this.error = error;
	}

	public ServiceException(int code, String message, Exception fromException)
	{
		this(new ErrorInfo(code, message), fromException);
	}

	/**
	 * Gets the error data associated with this exception.
	 */
	public final ErrorInfo getError()
	{
		return this.error;
	}
}
