/*
 * Creates SSOMaxTimeAttributeImpl objects. The no-argument form fills in the default element name,
 * Constants.LT_ASSERTION_NS and Constants.LT_10_PREFIX, then delegates to the three-argument form.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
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
		// Callers needing another name or namespace use the overload below.
		return buildObject(Constants.LT_ASSERTION_NS,
				SSOMaxTimeAttribute.DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);
	}

	@Override
	public SSOMaxTimeAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		// Each call returns a new instance, with the arguments passed through unchanged.
		return new SSOMaxTimeAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
