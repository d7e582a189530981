/*
 * Adds nothing of its own; the base marshaller writes the element and its ordered children.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;

public class RequestedAttributesMarshaller extends AbstractSAMLObjectMarshaller {
}
