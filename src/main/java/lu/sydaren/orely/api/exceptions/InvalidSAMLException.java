/*
 * Checked exception for failures while processing SAML; its three constructors pass a message, a
 * message with a cause, or only a cause to Exception.
 */
package lu.sydaren.orely.api.exceptions;

/**
 * Error encountered during SAML computation. Can encapsulate other exceptions.
 * 
 */
public class InvalidSAMLException extends Exception {

	private static final long serialVersionUID = -2841964231039533974L;

	public InvalidSAMLException(final String message) {
		super(message);
	}

	public InvalidSAMLException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InvalidSAMLException(final Throwable cause) {
		super(cause);
	}

}
