package lu.sydaren.orely.api.service;

/**
 * Status codes. AuthnInterrupt uses the OASIS namespace and the others a sydaren one.
 * UNKNOWN_USER is plain text, not a URN.
 */
public class StatusConstants {
	public final static String URN_INTERNAL_ERROR = "urn:sydaren:names:tc:SAML:2.0:status:InternalError";
	public final static String URN_QAA_NOT_SUPPORTED = "urn:sydaren:names:tc:SAML:2.0:status:QAANotSupported";
	public final static String URN_AUTHN_INTERRUPT = "urn:oasis:names:tc:SAML:2.0:status:AuthnInterrupt";
	public final static String URN_ATTRIBUTE_NOT_AVAILABLE = "urn:sydaren:names:tc:SAML:2.0:status:AttributeNotAvailable";
	public final static String UNKNOWN_USER = "Unknown user";
}
