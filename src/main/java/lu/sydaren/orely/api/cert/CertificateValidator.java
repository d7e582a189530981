package lu.sydaren.orely.api.cert;

import java.security.cert.CertPath;

/**
 * Validates a certificate chain, optionally with revocation checks.
 */
public interface CertificateValidator {

    /**
     * @param path       the certificate chain, entity certificate first
     * @param checkOcsp  true to check revocation (OCSP and CRL) too
     * @return the result of the validation, never null
     */
    ValidationResult validate(CertPath path, boolean checkOcsp);

    /**
     * Outcome of a validation: whether the chain is valid, a message, and the exception that made
     * it fail, if any.
     */
    class ValidationResult {
        private final boolean valid;
        private final String message;
        private final Exception exception;

        public ValidationResult(final boolean valid, final String message, final Exception exception) {
            this.valid = valid;
            this.message = message;
            this.exception = exception;
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }

        public Exception getException() {
            return exception;
        }
    }
}
