/*
 * Reads an extension parameter element's text back into its object, the reverse of
 * ExtensionParameterAttributeMarshaller. The inherited unmarshalling builds the object and hands
 * this hook the element's text.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

/**
 * ExtensionParameter Unmarshaller
 * 
 */
public class ExtensionParameterAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	@Override
	protected void processElementContent(XMLObject samlObject, String elementContent) {
		ExtensionParameterAttribute extensionParameterAttribute = (ExtensionParameterAttribute)samlObject;

		// The text is stored as a string, with no parsing.
		extensionParameterAttribute.setValue(elementContent);
	}


}
