/*
 * Collects the pieces of a parsed SAML response through fluent setters and turns them into a
 * SAMLResult. build passes on the identity data, status, timing, responded-to id, payload and
 * returned-attribute map, while buildFailedResponse keeps only the status, issue instant and
 * responded-to id. Response attributes are gathered in a separate list that is readable through
 * its getter but not handed to either result.
 */
package lu.sydaren.orely.api.service.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.sydaren.orely.api.saml.auth.CustomResponseAttribute;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.api.service.SAMLResult;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;

public class ResultBuilder {
	private SAMLResult result;
	private String distinguishedName;
	private String userCertificate;
	private ResponseStatus status;
	private DateTime issueInstant;
	private String requestId;
	private byte[] dssPayload;
	private String responseTo;
	private DateTime notOnOrAfter;
    private SAMLVersion version;
    private String destination;
	private List<CustomResponseAttribute> responseAttributes = new ArrayList<CustomResponseAttribute>();
    /**
     * Handed to the result by reference, so attributes added after build also show up in that
     * SAMLResult; a repeated name overwrites the earlier value.
     */
    private Map<String, String> returnedAttributes = new HashMap<String, String>();

	/**
	 * @return the status
	 */
	public ResponseStatus getStatus() {
		return status;
	}

	public List<CustomResponseAttribute> getResponseAttributes() {
		return responseAttributes;
	}

	public ResultBuilder setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
		return this;
	}

	public ResultBuilder setUserCertificate(String userCertificate) {
		this.userCertificate = userCertificate;
		return this;
	}

	public ResultBuilder setStatus(ResponseStatus status) {
		this.status = status;
		return this;
	}

	public ResultBuilder setInstant(DateTime issueInstant) {
		this.issueInstant = issueInstant;
		return this;
	}

	public ResultBuilder setId(String id) {
		this.requestId = id;
		return this;
	}

	public ResultBuilder setDssPayload(byte[] dssPayload) {
		this.dssPayload = dssPayload;
		return this;
	}

	public ResultBuilder setRespondingToId(String responseTo) {
		this.responseTo = responseTo;
		return this;
	}

	public ResultBuilder setNotOnOrAfter(DateTime notOnOrAfter) {
		this.notOnOrAfter = notOnOrAfter;
		return this;
	}

	public ResultBuilder setVersion(SAMLVersion version) {
		this.version = version;
		return this;
	}

	public ResultBuilder setDestination(String destination) {
		this.destination = destination;
		return this;
	}

	public void addResponseAttribute(String attrName, String attrValue) {
		responseAttributes.add(new CustomResponseAttribute(attrName, attrValue));
	}

	public void addReturnedAttribute(String attrName, String attrValue) {
		returnedAttributes.put(attrName, attrValue);
	}

	public SAMLResult build() {
		// The responded-to id fills the result's requestId slot and artifactId is always null; the
		// distinguished name and certificate survive only if the status is OK.
		result = new SAMLResult(distinguishedName, userCertificate, status, issueInstant, responseTo, dssPayload, null, returnedAttributes, notOnOrAfter);
		return result;
	}

	public SAMLResult buildFailedResponse(){
		// No returned-attribute map is passed, so the result's attribute lookups return null.
		result = new SAMLResult(null, null, status, issueInstant, responseTo, null, null, null, null);
		return result;
	}
}
