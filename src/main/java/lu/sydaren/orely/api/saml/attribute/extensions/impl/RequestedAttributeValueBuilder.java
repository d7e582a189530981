/*
 * Creates RequestedAttributeValueImpl objects. The no-argument build uses the SAML 2.0 assertion
 * namespace from SAMLConstants, the RequestedAttributeValue default local name and the
 * LT_10_P_PREFIX prefix. The three-argument build constructs the object from whatever name parts
 * it is given.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;

public class RequestedAttributeValueBuilder extends AbstractSAMLObjectBuilder<RequestedAttributeValue> {

    /** {@inheritDoc} */
    @Override
    public RequestedAttributeValue buildObject() {
        return buildObject(SAMLConstants.SAML20_NS, RequestedAttributeValue.DEFAULT_ELEMENT_LOCAL_NAME,
                Constants.LT_10_P_PREFIX);
    }

    /** {@inheritDoc} */
    @Override
    public RequestedAttributeValue buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new RequestedAttributeValueImpl(namespaceURI, localName, namespacePrefix);
    }
}
