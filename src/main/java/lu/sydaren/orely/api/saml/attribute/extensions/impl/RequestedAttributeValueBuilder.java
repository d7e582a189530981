package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * The no-argument form builds an AttributeValue element in the SAML 2.0 assertion namespace with
 * the "luxtrustp" prefix.
 */
public class RequestedAttributeValueBuilder extends AbstractSAMLObjectBuilder<RequestedAttributeValue> {

    /** {@inheritDoc} */
    @Override
    public RequestedAttributeValue buildObject() {
        return buildObject("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue",
                "luxtrustp");
    }

    /** {@inheritDoc} */
    @Override
    public RequestedAttributeValue buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new RequestedAttributeValueImpl(namespaceURI, localName, namespacePrefix);
    }
}
