package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * SSOMaxTime Attribute Builder
 * 
 */
public class SSOMaxTimeAttributeBuilder extends
		AbstractSAMLObjectBuilder<SSOMaxTimeAttribute> {

	@Override
	public SSOMaxTimeAttribute buildObject() {
		// The XML local name is SSO-Timeout, which differs from the class name SSOMaxTime.
		// Configuration must use this name.
		return buildObject("urn:lu:sydaren:names:tc:SAML:2.0:assertion",
				"SSO-Timeout", "sydaren");
	}

	@Override
	public SSOMaxTimeAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new SSOMaxTimeAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
