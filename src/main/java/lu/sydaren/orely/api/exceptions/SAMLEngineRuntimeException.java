/*
 * Unchecked counterpart that passes a message, a cause, or both to RuntimeException, so callers
 * need not declare it.
 */
package lu.sydaren.orely.api.exceptions;

public class SAMLEngineRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -6631109376547483757L;

	public SAMLEngineRuntimeException(final String message) {
		super(message);
	}

	public SAMLEngineRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SAMLEngineRuntimeException(final Throwable cause) {
		super(cause);
	}

}
