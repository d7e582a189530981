package lu.sydaren.orely.api.cryptotools.signature;

/**
 * Unchecked: the signature, its algorithm, its trust or its certificate chain was refused.
 */
public class SignatureValidationException extends RuntimeException {

	private static final long serialVersionUID = -5427383921385512741L;

	public SignatureValidationException(final String message) {
		super(message);
	}

	public SignatureValidationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
