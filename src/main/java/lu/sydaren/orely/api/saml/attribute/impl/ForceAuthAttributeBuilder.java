package lu.sydaren.orely.api.saml.attribute.impl;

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
		return buildObject("urn:lu:sydaren:names:tc:SAML:2.0:assertion",
				"ForceAuthn", "sydaren");
	}

	@Override
	public ForceAuthAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new ForceAuthAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
