package lu.sydaren.orely.api.saml.attribute.extensions;

import java.util.List;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;

/**
 * The RequestedAttributes class is a XMLObject Container for RequestedAttribute.
 *
 */
public interface RequestedAttributes extends SAMLObject{

    /** Local name of the XSI type. */
    public static final String TYPE_LOCAL_NAME = "RequestedAttributesType";

    /** QName of the XSI type. */
    public static final QName TYPE_NAME = new QName(Constants.LT_PROTOCOL_NS, TYPE_LOCAL_NAME, Constants.LT_10_P_PREFIX);

    /** Element local name. */
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "RequestedAttributes";

    /** Default element name. */
    public static final QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_PROTOCOL_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_P_PREFIX);

    /**
     * Gets the list of RequestedAttribute
     *
     * @return list of RequestedAttribute
     */
    public List<RequestedAttribute> getAttributeList();
}
