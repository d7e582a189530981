/*
 * Reads a subject-id element's text into a SubjectIdAttribute, the reverse of
 * SubjectIdAttributeMarshaller.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectUnmarshaller;
import org.opensaml.xml.XMLObject;

/**
 * SubjectId Unmarshaller
 * 
 */
public class SubjectIdAttributeUnmarshaller extends AbstractSAMLObjectUnmarshaller {

	@Override
	protected void processElementContent(XMLObject samlObject, String elementContent) {
		SubjectIdAttribute subjectId = (SubjectIdAttribute)samlObject;

		// Goes through setSubjectId, so any cached DOM is released if the id changes.
		subjectId.setSubjectId(elementContent);
	}


}
