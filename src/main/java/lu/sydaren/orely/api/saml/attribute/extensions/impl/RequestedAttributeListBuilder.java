package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Builds RequestedAttributeListImpl containers. The no-argument form supplies the default element
 * name: the protocol namespace, the default local name and the "luxtrustp" prefix.
 */
public class RequestedAttributeListBuilder extends AbstractSAMLObjectBuilder<RequestedAttributes> {
    @Override
    public RequestedAttributes buildObject() {
        return buildObject(Constants.LT_PROTOCOL_NS, RequestedAttributes.DEFAULT_ELEMENT_LOCAL_NAME,
                Constants.LT_10_P_PREFIX);
    }

    @Override
    public RequestedAttributes buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new RequestedAttributeListImpl(namespaceURI, localName, namespacePrefix);
    }
}
