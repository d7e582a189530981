package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

import org.opensaml.common.SAMLObject;

/**
 *
 * The SpAuthRequest object represents the SPAuthRequest element.
 *
 */
public interface SpAuthRequest  extends SAMLObject {
    /** Element local name. */
    String DEFAULT_ELEMENT_LOCAL_NAME = "SPAuthRequest";

    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_PROTOCOL_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_P_PREFIX);

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "SPAuthRequestAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName(Constants.LT_PROTOCOL_NS, TYPE_LOCAL_NAME, Constants.LT_10_P_PREFIX);

}
