/*
 * Container for the RequestedAttribute children of a RequestedAttributes element, all kept in one
 * list indexed by element name. getAttributeList returns the live part of that list that matches
 * the RequestedAttribute default name. getOrderedChildren gives the marshaller a read-only copy of
 * the whole list.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class RequestedAttributeListImpl extends AbstractSAMLObject implements RequestedAttributes{
    /**
     * All Requested Attributes.
     */
    private final IndexedXMLObjectChildrenList<XMLObject> indexedChildren;

    protected RequestedAttributeListImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
        indexedChildren = new IndexedXMLObjectChildrenList<>(this);
    }

    @Override
    public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<>();

        children.addAll(indexedChildren);

        return Collections.unmodifiableList(children);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<RequestedAttribute> getAttributeList() {
        // The sublist is backed by indexedChildren, so an add through it also lands in the full
        // list. The cast is unchecked because the index stores plain XMLObject entries.
        return (List<RequestedAttribute>) indexedChildren.subList(RequestedAttribute.DEFAULT_ELEMENT_NAME);
    }

    @Override
    public int hashCode() {
        final int prime = 17;
        int result = 1;
        result = prime * result + indexedChildren.hashCode();
        return result;
    }
}
