/*
 * Creates SubjectIdAttributeImpl objects. The no-argument form supplies the assertion namespace,
 * the default local name and the prefix, then delegates to the three-argument form.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * SubjectId Attribute Builder
 * 
 */
public class SubjectIdAttributeBuilder extends
		AbstractSAMLObjectBuilder<SubjectIdAttribute> {

	@Override
	public SubjectIdAttribute buildObject() {
		// The default element is sydaren:Subject-ID in the SydaRen assertion namespace.
		return buildObject(Constants.LT_ASSERTION_NS,
				SubjectIdAttribute.DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);
	}

	/**
	 * This overload allows any namespace, local name and prefix, so the same class can back other
	 * element names.
	 */
	@Override
	public SubjectIdAttribute buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		// The constructor is protected, so this same-package builder is the way to create
		// instances.
		return new SubjectIdAttributeImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
