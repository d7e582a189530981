package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;

/**
 *
 * SSO-Timeout XML Object holding the maximum SSO time.
 *
 */
public interface SSOMaxTimeAttribute extends SAMLObject {

    /** Element local name. */
    String DEFAULT_ELEMENT_LOCAL_NAME = "SSO-Timeout";

    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_ASSERTION_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "SSO-TimeoutAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName(Constants.LT_ASSERTION_NS, TYPE_LOCAL_NAME, Constants.LT_10_PREFIX);

    /**
     * get the sso max time
     * @return
     */
    public String getSSOMaxTime();

    /**
     * Set the sso max time
     * @param ssoMaxTime
     */
    public void setSSOMaxTime(String ssoMaxTime);
}
