/*
 * Holds one RequestedAttribute element: its Name, an optional isRequired flag, extra attributes in
 * an AttributeMap, and a children list of value objects. Setters go through prepareForAssignment,
 * which returns the new value and, on a real change, releases the cached DOM so the next
 * marshalling rebuilds it. The marshaller reads Name, isRequired, NameFormat and the unknown
 * attributes through the getters. It writes the value objects from getOrderedChildren in the order
 * they were added.
 */
package lu.sydaren.orely.api.saml.attribute.extensions.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.XMLObjectChildrenList;

public class RequestedAttributeImpl extends AbstractSAMLObject implements RequestedAttribute{
    /**
     * Stays null until setName runs or the unmarshaller reads a Name attribute, and the marshaller
     * skips the Name attribute while it is null.
     */
    private String name;

    /** Unknown attributes. */
    private AttributeMap unknownAttributes;
    /** Name format. */
    private static final String nameFormat = Constants.ATTRIBUTE_NAME_FORMAT_URI;

    /** Is Required attribute. */
    private XSBooleanValue isRequired;

    /** Attribute values. */
    private final XMLObjectChildrenList<XMLObject> attributeValues;


    /** {@inheritDoc} */
    public String getName() {
        return name;
    }

    /**
     * Constructor
     *
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected RequestedAttributeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
        // Both collections take this object as owner, which ties their contents to this element.
        unknownAttributes = new AttributeMap(this);
        attributeValues = new XMLObjectChildrenList<>(this);
    }

    /** {@inheritDoc} */
    public void setName(String newName) {
        name = prepareForAssignment(name, newName);
    }

    /** {@inheritDoc} */
    public AttributeMap getUnknownAttributes() {
        return unknownAttributes;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getAttributeValues() {
        return attributeValues;
    }

    /** {@inheritDoc} */
    public Boolean getIsRequired() {
        // Unwraps the stored XSBooleanValue, so an absent flag gives null rather than false.
        if (isRequired != null) {
            return isRequired.getValue();
        }
        return null;
    }

    /** {@inheritDoc} */
    public XSBooleanValue getIsRequiredXSBoolean() {
        return isRequired;
    }

    /** {@inheritDoc} */
    public void setIsRequired(Boolean newIsRequired) {
        if (newIsRequired != null) {
            // The false argument selects the word form, so marshalling writes "true" or "false"
            // and not "1" or "0".
            isRequired = prepareForAssignment(isRequired, new XSBooleanValue(newIsRequired, false));
         } else {
             // Storing null removes the flag, so the isRequired attribute is left out of the next
             // marshalling.
             isRequired = prepareForAssignment(isRequired, null);
         }
     }

    /** {@inheritDoc} */
    public void setIsRequired(XSBooleanValue newIsRequired) {
        isRequired = prepareForAssignment(isRequired, newIsRequired);
    }

    /** {@inheritDoc} */
    public List<XMLObject> getOrderedChildren() {
        // Copies the values into a new list and wraps it read-only, so changes through this view
        // cannot reach the live children list.
        ArrayList<XMLObject> children = new ArrayList<>();
        children.addAll(attributeValues);
        return Collections.unmodifiableList(children);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Mixes the value list, flag, name and unknown attributes with multiplier 317. nameFormat
        // is left out because it is the same for every instance.
        final int prime = 317;
        int result = 1;
        result = prime * result + attributeValues.hashCode();
        result = prime * result + ((isRequired == null) ? 0 : isRequired.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((unknownAttributes == null) ? 0 : unknownAttributes.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Limits how many unknown-attribute entries are printed: with five entries, only the first
        // three appear.
        final int maxLen = 3;
        StringBuilder builder = new StringBuilder();
        builder.append("RequestedAttributeImpl [name=");
        builder.append(name);
        builder.append(", unknownAttributes=");
        builder.append(unknownAttributes != null ? toString(unknownAttributes.entrySet(), maxLen) : null);
        builder.append(", isRequired=");
        builder.append(isRequired);
        builder.append(", attributeValues=");
        builder.append(attributeValues);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Joins at most maxLen items, separated by commas and wrapped in square brackets. The loop
     * stops when the iterator runs out or when i reaches maxLen, so an empty collection gives
     * "[]".
     */
    private String toString(Collection<?> collection, int maxLen) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        int i = 0;
        for (Iterator<?> iterator = collection.iterator(); iterator.hasNext() && i < maxLen; i++) {
            if (i > 0)
                builder.append(", ");
            builder.append(iterator.next());
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String getNameFormat() {
        return nameFormat;
    }
}
