package lu.sydaren.orely.api.exceptions;

/**
 * A value of a SAML message or of its configuration is missing or doesn't match its rule.
 */
public class InvalidValueException extends Exception {

	private static final long serialVersionUID = 4611537462431127731L;

	public InvalidValueException(final String message) {
		super(message);
	}

	public InvalidValueException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
