package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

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
    QName DEFAULT_ELEMENT_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", DEFAULT_ELEMENT_LOCAL_NAME, "sydaren");

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "SSO-MaxNbAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", TYPE_LOCAL_NAME, "sydaren");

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
