package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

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
    QName DEFAULT_ELEMENT_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", DEFAULT_ELEMENT_LOCAL_NAME, "sydaren");

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "SSO-TimeoutAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", TYPE_LOCAL_NAME, "sydaren");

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
