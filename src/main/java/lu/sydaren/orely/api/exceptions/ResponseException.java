package lu.sydaren.orely.api.exceptions;

/**
 * A SAML response or artifact message couldn't be parsed, verified or created.
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 7021936874163527958L;

	public ResponseException(final String message) {
		super(message);
	}

	public ResponseException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
