/*
 * Writes a RequestedAttribute's attributes onto its DOM element. NameFormat is written every time,
 * Name and isRequired only when set, and then each unknown attribute under its own qualified name.
 * Child values are left to the base marshaller, which takes them from getOrderedChildren.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import java.util.Map;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class RequestedAttributeMarshaller extends AbstractSAMLObjectMarshaller{
    /** {@inheritDoc} */
    protected void marshallAttributes(XMLObject samlElement, Element domElement) throws MarshallingException {
        RequestedAttribute requestedAttribute = (RequestedAttribute) samlElement;

        // Written without a check because getNameFormat returns a fixed constant.
        domElement.setAttributeNS(null, RequestedAttribute.NAME_FORMAT_ATTRIB_NAME, requestedAttribute.getNameFormat());

        if (requestedAttribute.getName() != null) {
            domElement.setAttributeNS(null, RequestedAttribute.NAME_ATTRIB_NAME, requestedAttribute.getName());
        }
        if (requestedAttribute.getIsRequiredXSBoolean() != null) {
            // The stored XSBooleanValue text is written back unchanged, so a flag parsed from "1"
            // is written as "1".
            domElement.setAttributeNS(null, RequestedAttribute.IS_REQUIRED_ATTRIB_NAME, requestedAttribute.getIsRequiredXSBoolean().toString());
        }

        Attr attribute;
        for (Map.Entry<QName, String> entry : requestedAttribute.getUnknownAttributes().entrySet()) {
            attribute = XMLHelper.constructAttribute(domElement.getOwnerDocument(), entry.getKey());
            attribute.setValue(entry.getValue());
            domElement.setAttributeNodeNS(attribute);
            // An unknown attribute is marked as a DOM ID if it is registered globally as an ID
            // attribute, or if the unmarshaller registered it because the input flagged it as an
            // ID. Either way, ID lookups on the new DOM still find it.
            if (Configuration.isIDAttribute(entry.getKey()) || requestedAttribute.getUnknownAttributes().isIDAttribute(entry.getKey())) {
                attribute.getOwnerElement().setIdAttributeNode(attribute, true);
            }
        }
    }
}
