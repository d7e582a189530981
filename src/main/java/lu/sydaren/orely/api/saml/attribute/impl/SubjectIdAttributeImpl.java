/*
 * Holds a subject identifier as the only content of a SAML element that has no child elements. The
 * builder creates it, the unmarshaller fills it from element text, and the marshaller writes it
 * back out.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * SubjectId
 * 
 */
public class SubjectIdAttributeImpl extends AbstractSAMLObject implements
		SubjectIdAttribute {

	/** Subject id */
	private String subjectId;

	/**
	 * Protected, so instances come from SubjectIdAttributeBuilder in this package or from
	 * subclasses.
	 */
	protected SubjectIdAttributeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/** {@inheritDoc} */
	public String getSubjectId() {
		return subjectId;
	}

	/** {@inheritDoc} */
	public void setSubjectId(String id) {
		// prepareForAssignment releases any cached DOM when the new id differs from the old one,
		// so the next marshalling rebuilds the element.
		this.subjectId = prepareForAssignment(this.subjectId, id);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// The object has no child objects; its value lives only in subjectId as text.
		return null;
	}

}
