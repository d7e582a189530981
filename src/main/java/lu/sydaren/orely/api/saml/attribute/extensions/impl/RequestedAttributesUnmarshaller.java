/*
 * Rebuilds a RequestedAttributes container. Each RequestedAttribute child is added through
 * getAttributeList, whose live sublist also puts it into the container's full child list and makes
 * the container its parent. Children of any other type go to the base class handling.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

public class RequestedAttributesUnmarshaller extends AbstractSAMLObjectUnmarshaller{

    /**
     * Unmarshall Requested Attributes.
     *
     * {@inheritDoc}
     */
    @Override
    protected void processChildElement(XMLObject parentObject, XMLObject childObject) throws UnmarshallingException {
        RequestedAttributes attributeStatement = (RequestedAttributes) parentObject;
        if (childObject instanceof RequestedAttribute) {
            attributeStatement.getAttributeList().add((RequestedAttribute) childObject);
        } else {
            super.processChildElement(parentObject, childObject);
        }
    }
}
