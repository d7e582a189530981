package lu.sydaren.orely.api.saml.attribute.extensions;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.xml.SAMLConstants;

/**
 *
 * The RequestedAttributeValue is the text value of a RequestedAttribute.
 *
 */
public interface RequestedAttributeValue extends SAMLObject {

    /** Element local name. */
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "AttributeValue";

    /** Default element name. */
    public static final QName DEFAULT_ELEMENT_NAME = new QName(SAMLConstants.SAML20_NS, DEFAULT_ELEMENT_LOCAL_NAME,
            Constants.LT_10_P_PREFIX);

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
