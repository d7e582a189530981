/*
 * Writes a RequestedAttributeValue as an element whose text content is its string value; the base
 * marshaller handles everything else.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class RequestedAttributeValueMarshaller extends AbstractSAMLObjectMarshaller {
    /** {@inheritDoc} */
    protected void marshallElementContent(XMLObject xmlObject, Element domElement) throws MarshallingException {
        RequestedAttributeValue value = (RequestedAttributeValue) xmlObject;
        // OpenSAML's appendTextContent returns without adding anything when the text is null, so
        // an unset value gives an empty element.
        XMLHelper.appendTextContent(domElement, value.getValue()) ;
    }
}
