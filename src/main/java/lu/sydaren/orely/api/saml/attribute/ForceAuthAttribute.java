package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;

/**
 *
 * The ForceAuthAttribute object carries the ForceAuthn element.
 *
 */
public interface ForceAuthAttribute extends SAMLObject{

    /** Element local name. */
    String DEFAULT_ELEMENT_LOCAL_NAME = "ForceAuthn";

    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_ASSERTION_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "ForceAuthnAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName(Constants.LT_ASSERTION_NS, TYPE_LOCAL_NAME, Constants.LT_10_PREFIX);

    /**
     * get the authentication force mode
     *
     * @return
     */
    public String getForceAuthn();

    /**
     * Set the authentication force mode
     *
     * @param forceAuthn
     */
    public void setForceAuthn(String forceAuthn);

}
