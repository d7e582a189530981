/*
 * Writes an SSOMaxNumberAttribute's value as its element's text content. The inherited marshaller
 * creates the element and then calls this hook for the body.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * SSOMaxNumber Marshaller
 * 
 */
public class SSOMaxNumberAttributeMarshaller extends AbstractSAMLObjectMarshaller {

	@Override
	protected void marshallElementContent(XMLObject samlObject,
			Element domElement) throws MarshallingException {
		SSOMaxNumberAttribute ssoMaxNumberAttribute = (SSOMaxNumberAttribute) samlObject;
		
		// The number is held as a string and is written verbatim. For example, a value of "5"
		// becomes the element text 5, with no range check here.
		XMLHelper.appendTextContent(domElement, ssoMaxNumberAttribute.getSSOMaxNumber());
	}


}
