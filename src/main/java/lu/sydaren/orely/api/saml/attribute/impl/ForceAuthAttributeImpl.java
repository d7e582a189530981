/*
 * Holds the force-authentication mode of one SAML extension element as plain text and reports no
 * child objects. The protected constructor takes the element's namespace, local name and prefix,
 * so instances come only from this package or from subclasses.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import lu.sydaren.orely.api.saml.attribute.ForceAuthAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * ForceAuth: the ForceAuthn element
 * 
 */
public class ForceAuthAttributeImpl extends AbstractSAMLObject implements
		ForceAuthAttribute {

	/** The authentication force mode */
	private String forceAuthn;

	protected ForceAuthAttributeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public String getForceAuthn() {
		return forceAuthn;
	}

	/** {@inheritDoc} */
	public void setForceAuthn(String forceAuthn) {
		// prepareForAssignment returns the new value and drops the cached DOM when the value
		// changes, so the next marshalling reflects it.
		this.forceAuthn = prepareForAssignment(this.forceAuthn, forceAuthn);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// In OpenSAML, null here means the element has no child XMLObjects.
		return null;
	}

}
