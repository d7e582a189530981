package lu.sydaren.orely.api.exceptions;

/**
 * The authentication request couldn't be created.
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = -3362184316785120437L;

	public RequestException(final String message) {
		super(message);
	}

}
