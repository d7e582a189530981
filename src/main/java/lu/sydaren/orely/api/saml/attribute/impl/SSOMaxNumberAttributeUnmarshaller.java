/*
 * Reads an SSO max-number element's text back into an SSOMaxNumberAttribute, the reverse of
 * SSOMaxNumberAttributeMarshaller.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

/**
 * SSOMaxNumber Unmarshaller
 * 
 */
public class SSOMaxNumberAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	@Override
	protected void processElementContent(XMLObject samlObject, String elementContent) {
		SSOMaxNumberAttribute ssoMaxNumberAttribute = (SSOMaxNumberAttribute)samlObject;

		// Kept as a string, so non-numeric text is accepted here without error.
		ssoMaxNumberAttribute.setSSOMaxNumber(elementContent);
	}


}
