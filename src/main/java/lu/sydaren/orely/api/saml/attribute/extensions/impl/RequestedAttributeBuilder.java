/*
 * Creates RequestedAttributeImpl objects. The no-argument build fills in the assertion namespace,
 * the RequestedAttribute default local name and the LT_10_PREFIX prefix, then hands them to the
 * three-argument build.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class RequestedAttributeBuilder extends AbstractSAMLObjectBuilder<RequestedAttribute>{
    /** {@inheritDoc} */
    @Override
    public RequestedAttribute buildObject() {
        return buildObject(Constants.LT_ASSERTION_NS, RequestedAttribute.DEFAULT_ELEMENT_LOCAL_NAME,
                Constants.LT_10_PREFIX);
    }

    /** {@inheritDoc} */
    @Override
    public RequestedAttribute buildObject(String namespaceURI, String localName, String namespacePrefix) {
        // This can call the protected constructor because the builder is in the same package.
        return new RequestedAttributeImpl(namespaceURI, localName, namespacePrefix);
    }
}
