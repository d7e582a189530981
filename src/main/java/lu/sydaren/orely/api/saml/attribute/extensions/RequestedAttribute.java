package lu.sydaren.orely.api.saml.attribute.extensions;

import java.util.List;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;

/**
 *
 * The RequestedAttribute is an extension element indicating an attribute requested in the AuthnRequest.
 *
 */
public interface RequestedAttribute extends SAMLObject, AttributeExtensibleXMLObject {

    /** Local name of the XSI type. */
    public static final String TYPE_LOCAL_NAME = "RequestedAttributeAbstractType";

    /** QName of the XSI type. */
    public static final QName TYPE_NAME = new QName(Constants.LT_ASSERTION_NS, TYPE_LOCAL_NAME, Constants.LT_10_PREFIX);

    /** Element local name. */
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "RequestedAttribute";

    /** Default element name. */
    public static final QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_ASSERTION_NS, DEFAULT_ELEMENT_LOCAL_NAME,
            Constants.LT_10_PREFIX);

    /** Name of the Name attribute. */
    public static final String NAME_ATTRIB_NAME = "Name";

    /** Name of the isRequired attribute. */
    public static final String IS_REQUIRED_ATTRIB_NAME = "isRequired";

    /** Name of the NameFormat attribute. */
    public static final String NAME_FORMAT_ATTRIB_NAME = "NameFormat";

    /**
     * Gets the value of the NameFormat attribute.
     *
     * @return value of the NameFormat attribute
     */
    public String getNameFormat();

    /**
     * Gets the value of the Name attribute.
     *
     * @return value of the Name attribute
     */
    public String getName();

    /**
     * Sets the value of the Name attribute.
     *
     * @param name new value for the Name attribute
     */
    public void setName(String name);

    /**
     * Gets the value of the isRequired attribute.
     *
     * @return value of the isRequired attribute
     */
    public Boolean getIsRequired();

    /**
     * Gets the value of the isRequired attribute.
     *
     * @return value of the isRequired attribute
     */
    public XSBooleanValue getIsRequiredXSBoolean();

    /**
     * Sets the value of the isRequired attribute.
     *
     * @param anIsRequired new value of the isRequired attribute
     */
    public void setIsRequired(Boolean anIsRequired);

    /**
     * Sets the value of the isRequired attribute.
     *
     * @param anIsRequired new value of the isRequired attribute
     */
    public void setIsRequired(XSBooleanValue anIsRequired);

    /**
     * Gets the value of the requested attributes.
     *
     * @return the value of the requested attributes.
     */
    public List<XMLObject> getAttributeValues();

}
