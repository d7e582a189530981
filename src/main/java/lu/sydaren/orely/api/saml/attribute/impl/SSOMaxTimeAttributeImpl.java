/*
 * Holds the SSO timeout of one SAML extension element as text and has no child objects. The
 * namespace, local name and prefix come through the protected constructor, which keeps creation to
 * this package or to subclasses.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * SSOMaxTime: the SSO-Timeout element
 * 
 */
public class SSOMaxTimeAttributeImpl extends AbstractSAMLObject implements
		SSOMaxTimeAttribute {

	/** The maximum SSO time */
	private String ssoMaxTime;

	protected SSOMaxTimeAttributeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public String getSSOMaxTime() {
		return ssoMaxTime;
	}

	/** {@inheritDoc} */
	public void setSSOMaxTime(String ssoMaxTime) {
		// A changed value makes prepareForAssignment release the cached DOM, so that marshalling
		// rebuilds it.
		this.ssoMaxTime = prepareForAssignment(this.ssoMaxTime, ssoMaxTime);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// Null means that this element has no child objects.
		return null;
	}

}
