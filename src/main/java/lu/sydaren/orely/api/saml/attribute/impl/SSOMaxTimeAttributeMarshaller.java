/*
 * Writes an SSOMaxTimeAttribute's value as its element's text content. The inherited marshaller
 * creates the element and then calls this hook for the body.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * SSOMaxTime Marshaller
 * 
 */
public class SSOMaxTimeAttributeMarshaller extends AbstractSAMLObjectMarshaller {

	@Override
	protected void marshallElementContent(XMLObject samlObject,
			Element domElement) throws MarshallingException {
		SSOMaxTimeAttribute ssoMaxTimeAttribute = (SSOMaxTimeAttribute) samlObject;
		
		// The time is a string and is written exactly as set; no unit or format is applied here.
		XMLHelper.appendTextContent(domElement, ssoMaxTimeAttribute.getSSOMaxTime());
	}


}
