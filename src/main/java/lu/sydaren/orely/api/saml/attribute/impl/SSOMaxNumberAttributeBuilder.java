/*
 * Creates SSOMaxNumberAttributeImpl objects. The no-argument form supplies the default element
 * name in Constants.LT_ASSERTION_NS with prefix Constants.LT_10_PREFIX and delegates to the
 * three-argument form.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * SSOMaxNumber Attribute Builder
 * 
 */
public class SSOMaxNumberAttributeBuilder extends
		AbstractSAMLObjectBuilder<SSOMaxNumberAttribute> {

	@Override
	public SSOMaxNumberAttribute buildObject() {
		// Delegating keeps the construction in one place.
		return buildObject(Constants.LT_ASSERTION_NS,
				SSOMaxNumberAttribute.DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);
	}

	@Override
	public SSOMaxNumberAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		// Each call returns a new instance, with namespace, local name and prefix passed through
		// as given.
		return new SSOMaxNumberAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
