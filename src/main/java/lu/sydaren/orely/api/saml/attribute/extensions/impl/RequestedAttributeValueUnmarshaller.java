/*
 * Copies the element's text content into the RequestedAttributeValue, the reverse of the value
 * marshaller, which writes that string back out as text.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

public class RequestedAttributeValueUnmarshaller extends AbstractSAMLObjectUnmarshaller {

    /** {@inheritDoc} */
    protected void processElementContent(XMLObject samlObject, String elementContent) {
        ((RequestedAttributeValue) samlObject).setValue(elementContent);
    }
}
