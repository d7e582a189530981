package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;

/**
 *
 * SSO-MaxNb XML Object holding the maximum number of SSO.
 *
 */
public interface SSOMaxNumberAttribute extends SAMLObject {

    /** Element local name. */
    String DEFAULT_ELEMENT_LOCAL_NAME = "SSO-MaxNb";

    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_ASSERTION_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "SSO-MaxNbAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName(Constants.LT_ASSERTION_NS, TYPE_LOCAL_NAME, Constants.LT_10_PREFIX);

    /**
     * get the number of sso
     * @return
     */
    public String getSSOMaxNumber();

    /**
     * Set the number of sso
     *
     * @param ssoMaxNumber
     */
    public void setSSOMaxNumber(String ssoMaxNumber);
}
