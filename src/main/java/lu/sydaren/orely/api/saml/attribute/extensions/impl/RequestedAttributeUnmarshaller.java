/*
 * Rebuilds a RequestedAttribute from DOM. Each child element goes into the value list, and plain
 * string children are first turned into RequestedAttributeValue objects by the element factory.
 * The Name and isRequired attributes fill their fields, and every other attribute goes into the
 * unknown-attribute map.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class RequestedAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller{
    /** {@inheritDoc} */
    @Override
    protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject)
            throws UnmarshallingException {
        RequestedAttribute requestedAttribute = (RequestedAttribute) parentSAMLObject;
        // A child read as an XSString is replaced by a RequestedAttributeValue with the same text,
        // so string values end up as this project's value type. Any other child object is added as
        // it is.
        if (childSAMLObject instanceof XSString) {
            RequestedAttributeValue rav = SAMLElementFactory.generateRequestedAttributeValue(((XSString) childSAMLObject).getValue());
            requestedAttribute.getAttributeValues().add(rav);
        } else {
            requestedAttribute.getAttributeValues().add(childSAMLObject);
        }
    }

    /**
     * {@inheritDoc}
     *
     * Reads the Name and isRequired attributes; any other attribute is kept as an unknown attribute.
     */
    @Override
    protected void processAttribute(XMLObject samlObject, Attr attribute) throws UnmarshallingException {
        RequestedAttribute requestedAttribute = (RequestedAttribute) samlObject;

        // Attributes are matched on local name alone, without looking at the namespace.
        if (attribute.getLocalName().equals(RequestedAttribute.NAME_ATTRIB_NAME)) {
            requestedAttribute.setName(attribute.getValue());
        } else if (attribute.getLocalName().equals(RequestedAttribute.IS_REQUIRED_ATTRIB_NAME)) {
            // XSBooleanValue.valueOf accepts "true", "false", "1" and "0", and remembers whether
            // the numeric form was used so the marshaller can write it the same way.
            requestedAttribute.setIsRequired(XSBooleanValue.valueOf(attribute.getValue()));
        } else {
            QName attribQName = XMLHelper.getNodeQName(attribute);
            // Registering the ID flag before storing the value lets the marshaller mark the same
            // attribute as an ID again when it writes the element.
            if (attribute.isId()) {
                requestedAttribute.getUnknownAttributes().registerID(attribQName);
            }
            requestedAttribute.getUnknownAttributes().put(attribQName, attribute.getValue());
        }
    }
}
