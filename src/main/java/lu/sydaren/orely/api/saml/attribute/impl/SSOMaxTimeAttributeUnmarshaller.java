/*
 * Copies an SSO max-time element's text into an SSOMaxTimeAttribute, the reverse of
 * SSOMaxTimeAttributeMarshaller.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

/**
 * SSOMaxTime Unmarshaller
 * 
 */
public class SSOMaxTimeAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	@Override
	protected void processElementContent(XMLObject samlObject, String elementContent) {
		SSOMaxTimeAttribute ssoMaxTimeAttribute = (SSOMaxTimeAttribute)samlObject;

		// Stored as text without parsing it as a time.
		ssoMaxTimeAttribute.setSSOMaxTime(elementContent);
	}


}
