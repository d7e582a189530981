/*
 * Writes an ExtensionParameterAttribute's string value as the text content of its DOM element. The
 * inherited marshalling creates the element and its attributes, then calls this hook to fill in
 * the body.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * ExtensionParameter Marshaller
 * 
 */
public class ExtensionParameterAttributeMarshaller extends AbstractSAMLObjectMarshaller {

	@Override
	protected void marshallElementContent(XMLObject samlObject,
			Element domElement) throws MarshallingException {
		// The cast throws ClassCastException if this marshaller is registered for any other object
		// type.
		ExtensionParameterAttribute attribute = (ExtensionParameterAttribute) samlObject;
		
		// The value is appended as plain text, exactly as stored.
		XMLHelper.appendTextContent(domElement, attribute.getValue());
	}


}
