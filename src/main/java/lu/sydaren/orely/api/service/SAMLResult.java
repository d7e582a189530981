/*
 * Holds the outcome of a processed SAML response: identity data, status, timing, the id of the
 * request it answers, a DSS payload and a map of returned attributes. The constructor drops the
 * distinguished name and certificate unless the status is OK, so callers reading them on any
 * failed result get null. Values such as the TSP id and client scoring are not separate fields;
 * they are looked up by SAML name in the returned-attribute map, which may itself be null.
 */
package lu.sydaren.orely.api.service;

import java.util.Arrays;
import java.util.Map;

import lu.sydaren.orely.api.saml.Constants;

import org.joda.time.DateTime;

public class SAMLResult {
	private final String distinguishedName;

	private final String userCertificate;

	private final ResponseStatus status;

	private final DateTime issueInstant;

	private final String requestId;

	private final String artifactId;

	private final byte[] dssPayload;

    private final Map<String, String> returnedAttributes;

	private final DateTime notOnOrAfter;

	/**
	 * The distinguished name and the user certificate are kept only
	 * when the status is OK, otherwise they are null.
	 * @param distinguishedName
	 * @param userCertificate
	 * @param status
	 * @param issueInstant
	 * @param requestId
	 * @param dssPayload
	 * @param artifactId
	 * @param returnedAttributes
	 * @param notOnOrAfter
	 */
	public SAMLResult(String distinguishedName, String userCertificate,
			ResponseStatus status, DateTime issueInstant, String requestId,
			byte[] dssPayload, String artifactId, Map<String, String> returnedAttributes, DateTime notOnOrAfter) {
		super();
		this.status = status;
		this.artifactId = artifactId;
		this.dssPayload = dssPayload;

		// Calling equals on the constant means a null status falls into the else branch instead of
		// throwing.
		if (ResponseStatus.OK.equals(status)) {
			this.distinguishedName = distinguishedName;
			this.userCertificate = userCertificate;
		} else {
			this.distinguishedName = null;
			this.userCertificate = null;
		}
		this.issueInstant = issueInstant;
		this.requestId = requestId;
		this.returnedAttributes = returnedAttributes;
		this.notOnOrAfter = notOnOrAfter;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getUserCertificate() {
		return userCertificate;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	public DateTime getIssueInstant() {
		return issueInstant;
	}

	public String getRequestId() {
		return requestId;
	}

	public byte[] getDssPayload() {
		return dssPayload;
	}

	public DateTime getNotOnOrAfter() {
		return notOnOrAfter;
	}

	@Override
	public String toString() {
		// The payload is shown only as the character length of its Arrays.toString text, not as
		// its bytes; a null payload prints 4, the length of "null". artifactId is not printed.
		return "SAMLResult [distinguishedName=" + distinguishedName
				+ ", userCertificate=" + userCertificate + ", status=" + status
				+ ", issueInstant=" + issueInstant + ", requestId="	+ requestId
				+ ", dssPayload=" + (Arrays.toString(dssPayload)).length()
				+ ", tspId=" + getTspId()
				+ ", clientScoring=" + getClientScoring()
				+ ", notOnOrAfter=" + notOnOrAfter + "]";
	}

	/**
	 * @return the artifactId
	 */
	public String getArtifactId() {
		return artifactId;
	}

    public Map<String, String> getReturnedAttributes() {
        return returnedAttributes;
    }

    public String getReturnedAttributeValue(String name) {
        // Results from ResultBuilder.buildFailedResponse carry a null map, so every named lookup
        // returns null for them instead of throwing.
        if (returnedAttributes == null) return null;
        return returnedAttributes.get(name);
    }

	public String getTspId() {
		return getReturnedAttributeValue(Constants.TSP_ID_SAMLName);
	}

	public String getClientScoring() {
		return getReturnedAttributeValue(Constants.CLIENTSIDESCORING_SAMLName);
	}
}
