/*
 * An OpenSAML element with no value of its own and no children. It carries only the namespace,
 * local name and prefix passed to its protected constructor.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import lu.sydaren.orely.api.saml.attribute.SpAuthRequest;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * SpAuthRequest: the SPAuthRequest element
 * 
 */
public class SpAuthRequestImpl extends AbstractSAMLObject implements SpAuthRequest {

	protected SpAuthRequestImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// Returning null tells OpenSAML that the element has no children.
		return null;
	}

}
