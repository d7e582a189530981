package lu.sydaren.orely.api.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.opensaml.saml2.core.StatusCode;

/**
 * This class represent a SAML response status. It's an enum like class because it can have additional fields than those in the enum
 * definitions.
 *
 */
public class ResponseStatus {

	// constants
	/**
	 * Constant <code>OK</code>: the response is a success
	 */
	public static final ResponseStatus OK = new ResponseStatus("OK", StatusCode.SUCCESS_URI, null);
	// Responder errors
	/**
	 * Constant <code>RESPONDER_INTERNAL_ERROR</code>
	 */
	public static final ResponseStatus RESPONDER_INTERNAL_ERROR = new ResponseStatus("RESPONDER_INTERNAL_ERROR",
			StatusCode.RESPONDER_URI, StatusConstants.URN_INTERNAL_ERROR);
	/**
	 * Constant <code>RESPONDER_ATTR_NOT_AVAILABLE</code>
	 */
	public static final ResponseStatus RESPONDER_ATTR_NOT_AVAILABLE = new ResponseStatus("RESPONDER_ATTR_NOT_AVAILABLE",
			StatusCode.RESPONDER_URI, StatusConstants.URN_ATTRIBUTE_NOT_AVAILABLE);
	/**
	 * Constant <code>RESPONDER_AUTHN_FAILED</code>
	 */
	public static final ResponseStatus RESPONDER_AUTHN_FAILED = new ResponseStatus("RESPONDER_AUTHN_FAILED",
			StatusCode.RESPONDER_URI, StatusCode.AUTHN_FAILED_URI);
	/**
	 * Constant <code>RESPONDER_UNKNOWN_USER</code>
	 */
	public static final ResponseStatus RESPONDER_UNKNOWN_USER = new ResponseStatus("RESPONDER_UNKNOWN_USER",
			StatusCode.RESPONDER_URI, StatusConstants.UNKNOWN_USER);
	/**
	 * Constant <code>RESPONDER_REQUEST_UNSUPPORTED</code>
	 */
	public static final ResponseStatus RESPONDER_REQUEST_UNSUPPORTED = new ResponseStatus("RESPONDER_REQUEST_UNSUPPORTED",
			StatusCode.RESPONDER_URI, StatusCode.REQUEST_UNSUPPORTED_URI);

	// Requester errors
	/**
	 * Constant <code>REQUESTER_QAA_LEVEL_NOT_SUPPORTED</code>
	 */
	public static final ResponseStatus REQUESTER_QAA_LEVEL_NOT_SUPPORTED = new ResponseStatus("REQUESTER_QAA_LEVEL_NOT_SUPPORTED",
			StatusCode.REQUESTER_URI, StatusConstants.URN_QAA_NOT_SUPPORTED);
	/**
	 * Constant <code>REQUESTER_REQUEST_DENIED</code>
	 */
	public static final ResponseStatus REQUESTER_REQUEST_DENIED = new ResponseStatus("REQUESTER_REQUEST_DENIED",
			StatusCode.REQUESTER_URI, StatusCode.REQUEST_DENIED_URI);
	/**
	 * Constant <code>REQUESTER_REQUEST_UNSUPPORTED</code>
	 */
	public static final ResponseStatus REQUESTER_REQUEST_UNSUPPORTED = new ResponseStatus("REQUESTER_REQUEST_UNSUPPORTED",
			StatusCode.REQUESTER_URI, StatusCode.REQUEST_UNSUPPORTED_URI);

	/**
	 * Constant <code>RESPONDER_AUTHN_INTERRUPT</code>
	 */
	public static final ResponseStatus RESPONDER_AUTHN_INTERRUPT = new ResponseStatus("RESPONDER_AUTHN_INTERRUPT",
			StatusCode.RESPONDER_URI, StatusConstants.URN_AUTHN_INTERRUPT);

	// Attributes
	private final String statusName;
	private final String samlStatusCode;
	private final String samlSecondaryStatusCode;
	private final String samlStatusMessage;
	private final String samlStatusDetail;

	/**
	 * This field must keep no initializer. Static fields initialize in textual order, so an
	 * initializer here would run after the constants above and wipe their registrations. The map
	 * is created lazily in init instead.
	 */
	private static Map<String, ResponseStatus> statusBySAMLStatus;

	/**
	 * <p>Constructor for ResponseStatus.</p>
	 *
	 * @param statusName a {@link java.lang.String} object.
	 * @param samlStatus a {@link java.lang.String} object.
	 * @param samlSecondaryStatus a {@link java.lang.String} object.
	 */
	private ResponseStatus(final String statusName, final String samlStatus, final String samlSecondaryStatus) {
		this(statusName, samlStatus, samlSecondaryStatus, null, null);
	}

	/**
	 * <p>Constructor for ResponseStatus.</p>
	 *
	 * @param statusName a {@link java.lang.String} object.
	 * @param samlStatus a {@link java.lang.String} object.
	 * @param samlSecondaryStatus a {@link java.lang.String} object.
	 * @param message a {@link java.lang.String} object.
	 * @param detail a {@link java.lang.String} object.
	 */
	private ResponseStatus(final String statusName, final String samlStatus, final String samlSecondaryStatus, String message, String detail) {
		this.statusName = statusName;
		this.samlStatusCode = samlStatus;
		this.samlSecondaryStatusCode = samlSecondaryStatus;
		this.samlStatusMessage = message;
		this.samlStatusDetail = detail;
		// Every instance registers itself, including custom statuses built from remote responses.
		// A custom status therefore fills the map for any code pair not already present.
		init(this);
	}

	/**
	 * <p>init.</p>
	 *
	 * @param status a {@link lu.sydaren.orely.api.service.ResponseStatus} object.
	 */
	private static synchronized void init(final ResponseStatus status) {
		if (statusBySAMLStatus == null) {
			statusBySAMLStatus = new HashMap<String, ResponseStatus>();
		}

		final String keyString = getKeyString(status.getSamlStatusCode(), status.getSamlSecondaryStatusCode());
		// The first status registered under a key is kept. Later instances with the same code pair
		// never replace a predefined constant.
		if (statusBySAMLStatus.containsKey(keyString)) {
			// the first registered status for a key is kept
			return;
		}
		statusBySAMLStatus.put(keyString, status);
	}

	private static String getKeyString(final String samlStatus, final String samlSecondaryStatus) {
		// A null secondary code becomes the literal text "null". For OK the key is
		// "urn:oasis:names:tc:SAML:2.0:status:Success:null".
		return samlStatus + ":" + samlSecondaryStatus;
	}

	/**
	 * <p>Getter for the field <code>statusName</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getStatusName() {
		return this.statusName;
	}

	/**
	 * <p>Getter for the field <code>samlStatusCode</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSamlStatusCode() {
		return this.samlStatusCode;
	}

	/**
	 * <p>Getter for the field <code>samlSecondaryStatusCode</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSamlSecondaryStatusCode() {
		return this.samlSecondaryStatusCode;
	}

	/**
	 * <p>Getter for the field <code>samlStatusMessage</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSamlStatusMessage() {
		return this.samlStatusMessage;
	}

	/**
	 * <p>Getter for the field <code>samlStatusDetail</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getSamlStatusDetail() {
		return this.samlStatusDetail;
	}

	/**
	 * <p>getFromSamlStatus.</p>
	 *
	 * @param primaryCode a {@link org.opensaml.saml2.core.StatusCode} object.
	 * @param secondaryCode a {@link org.opensaml.saml2.core.StatusCode} object.
	 * @return a {@link lu.sydaren.orely.api.service.ResponseStatus} object.
	 */
	public static synchronized ResponseStatus getFromSamlStatus(final StatusCode primaryCode, final StatusCode secondaryCode) {
		// Returns null when no status was registered for the pair. Null codes are looked up under
		// the literal "null" text.
		return statusBySAMLStatus.get(getKeyString(primaryCode != null ? primaryCode.getValue() : null, secondaryCode != null ? secondaryCode.getValue() : null));
	}

	/**
	 * <p>createCustomResponseStatus.</p>
	 *
	 * @param status a {@link java.lang.String} object.
	 * @param secondaryStatus a {@link java.lang.String} object.
	 * @return a {@link lu.sydaren.orely.api.service.ResponseStatus} object.
	 */
	public static ResponseStatus createCustomResponseStatus(final String status, final String secondaryStatus) {

		return createCustomResponseStatus(status, secondaryStatus, null, null);
	}

	public static ResponseStatus createCustomResponseStatus(final String status, final String secondaryStatus, String message, String detail) {
		// A primary code is required because equals dereferences samlStatusCode without a null
		// check.
		if (status == null) {
			throw new IllegalArgumentException("Cannot create ResponseStatus without status");
		}

		// All statuses received from the remote side share the name REMOTE_STATUS. Use the codes
		// to tell them apart.
		return new ResponseStatus("REMOTE_STATUS", status, secondaryStatus, message, detail);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof ResponseStatus)) {
			return false;
		}

		// Status code must equal
		final ResponseStatus otherResponseStatus = (ResponseStatus) other;
		// Equality ignores the name, message and detail. A custom status therefore equals a
		// constant with the same codes.
		if (!otherResponseStatus.samlStatusCode.equals(this.samlStatusCode)) {
			return false;
		}

		// Secondary status code (if available) must equal
		if ((otherResponseStatus.samlSecondaryStatusCode != null) && (!otherResponseStatus.samlSecondaryStatusCode.equals(this.samlSecondaryStatusCode))) {
			return false;
		}

		if (otherResponseStatus.samlSecondaryStatusCode == null && this.samlSecondaryStatusCode != null) {
			return false;
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// The codes that equals compares, and nothing else.
		return Objects.hash(this.samlStatusCode, this.samlSecondaryStatusCode);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Includes message and detail, which equals does not compare.
		return String.format("Primary status code: %s, secondary status code: %s, message: %s, detail: %s", samlStatusCode, samlSecondaryStatusCode, samlStatusMessage, samlStatusDetail);
	}
}
