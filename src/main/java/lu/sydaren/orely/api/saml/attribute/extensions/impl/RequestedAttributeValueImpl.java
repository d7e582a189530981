package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import java.util.Collections;
import java.util.List;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * Holds the text of one requested attribute value. Its marshaller writes that text as element
 * content.
 */
public class RequestedAttributeValueImpl extends AbstractSAMLObject implements RequestedAttributeValue {

    /** Text value of this element. */
    private String value;

    /** Complex content of this value. */
    private XMLObject complexValue;

    /**
     * Constructor.
     *
     * @param namespaceURI namespace of this element
     * @param elementLocalName local name of this element
     * @param namespacePrefix prefix of this element
     */
    protected RequestedAttributeValueImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

    /** {@inheritDoc} */
    public String getValue() {
        return value;
    }

    /** {@inheritDoc} */
    public void setValue(String aValue) {
        value = aValue;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getOrderedChildren() {
        // Returns null when there are no child elements. When complexValue is set, it is the only
        // child.
        if (complexValue != null) {
            return Collections.singletonList(complexValue);
        }

        return null;
    }
}
