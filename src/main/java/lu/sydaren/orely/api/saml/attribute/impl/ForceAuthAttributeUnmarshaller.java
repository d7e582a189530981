/*
 * Copies a force-authn element's text into a ForceAuthAttribute, the reverse of
 * ForceAuthAttributeMarshaller. The inherited unmarshalling creates the object and passes the text
 * here.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.ForceAuthAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

/**
 * ForceAuth Unmarshaller
 * 
 */
public class ForceAuthAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	@Override
	protected void processElementContent(XMLObject samlObject, String elementContent) {
		ForceAuthAttribute forceAuthAttribute = (ForceAuthAttribute)samlObject;

		// Stored as text; nothing here parses it as a boolean.
		forceAuthAttribute.setForceAuthn(elementContent);
	}


}
