package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * ExtensionParameter Attribute Builder
 * 
 */
public class ExtensionParameterAttributeBuilder extends
		AbstractSAMLObjectBuilder<ExtensionParameterAttribute> {

	@Override
	public ExtensionParameterAttribute buildObject() {
		// The default element is sydaren:UNKNOWN in the SydaRen assertion namespace. Use the
		// three-argument overload to give it another local name.
		return buildObject(Constants.LT_ASSERTION_NS,
				"UNKNOWN", Constants.LT_10_PREFIX);
	}

	@Override
	public ExtensionParameterAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new ExtensionParameterAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
