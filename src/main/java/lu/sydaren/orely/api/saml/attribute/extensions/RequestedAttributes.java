package lu.sydaren.orely.api.saml.attribute.extensions;

import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;

/**
 * The RequestedAttributes class is a XMLObject Container for RequestedAttribute.
 *
 */
public interface RequestedAttributes extends SAMLObject{

    /** Local name of the XSI type. */
    public static final String TYPE_LOCAL_NAME = "RequestedAttributesType";

    /** QName of the XSI type. */
    public static final QName TYPE_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:protocol", TYPE_LOCAL_NAME, "luxtrustp");

    /** Element local name. */
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "RequestedAttributes";

    /** Default element name. */
    public static final QName DEFAULT_ELEMENT_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:protocol", DEFAULT_ELEMENT_LOCAL_NAME,"luxtrustp");

    /**
     * Gets the list of RequestedAttribute
     *
     * @return list of RequestedAttribute
     */
    public List<RequestedAttribute> getAttributeList();
}
