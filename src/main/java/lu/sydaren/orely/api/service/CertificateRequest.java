package lu.sydaren.orely.api.service;

/**
 * Describes how the user certificate will be transmitted
 */
public enum CertificateRequest {

	/**
	 * No certificate is requested
	 */
	NONE,

	/**
	 * The certificate is requested as an optional attribute
	 */
	OPTIONAL,

	/**
	 * The certificate is requested as a required attribute
	 */
	REQUIRED
}
