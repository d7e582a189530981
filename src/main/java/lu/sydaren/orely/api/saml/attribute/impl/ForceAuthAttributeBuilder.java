package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.ForceAuthAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * ForceAuth Attribute Builder
 * 
 */
public class ForceAuthAttributeBuilder extends
		AbstractSAMLObjectBuilder<ForceAuthAttribute> {

	@Override
	public ForceAuthAttribute buildObject() {
		// The default element is sydaren:ForceAuthn, so the XML local name differs from the class
		// name ForceAuth.
		return buildObject(Constants.LT_ASSERTION_NS,
				ForceAuthAttribute.DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);
	}

	@Override
	public ForceAuthAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new ForceAuthAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
