/*
 * Holds the maximum SSO number of one SAML extension element as a string and has no child objects.
 * The protected constructor fixes its namespace, local name and prefix, so only this package or
 * subclasses create it.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * SSOMaxNumber: the SSO-MaxNb element
 * 
 */
public class SSOMaxNumberAttributeImpl extends AbstractSAMLObject implements
		SSOMaxNumberAttribute {

	/** The maximum number of SSO */
	private String ssoMaxNumber;

	protected SSOMaxNumberAttributeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public String getSSOMaxNumber() {
		return ssoMaxNumber;
	}

	/** {@inheritDoc} */
	public void setSSOMaxNumber(String ssoMaxNumber) {
		// Assigning through prepareForAssignment drops a stale cached DOM whenever the value
		// changes.
		this.ssoMaxNumber = prepareForAssignment(this.ssoMaxNumber, ssoMaxNumber);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// Returning null tells OpenSAML that there are no children to marshal.
		return null;
	}

}
