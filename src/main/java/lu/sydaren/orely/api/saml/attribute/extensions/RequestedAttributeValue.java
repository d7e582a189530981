package lu.sydaren.orely.api.saml.attribute.extensions;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;

/**
 *
 * The RequestedAttributeValue is the text value of a RequestedAttribute.
 *
 */
public interface RequestedAttributeValue extends SAMLObject {

    /** Element local name. */
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "AttributeValue";

    /** Default element name. */
    public static final QName DEFAULT_ELEMENT_NAME = new QName("urn:oasis:names:tc:SAML:2.0:assertion", DEFAULT_ELEMENT_LOCAL_NAME,
            "luxtrustp");

    /**
     * Gets the value.
     *
     * @return the text value
     */
    public String getValue();

    /**
     * Sets the value.
     *
     * @param value the text value
     */
    public void setValue(String value);
}
