/*
 * Writes a SubjectIdAttribute's id as its element's text content. The inherited marshaller creates
 * the element, then calls this hook for the body.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * SubjectId Marshaller
 * 
 */
public class SubjectIdAttributeMarshaller extends AbstractSAMLObjectMarshaller {

	@Override
	protected void marshallElementContent(XMLObject samlObject,
			Element domElement) throws MarshallingException {
		SubjectIdAttribute subjectId = (SubjectIdAttribute) samlObject;
		
		// The id is written as plain text, exactly as stored.
		XMLHelper.appendTextContent(domElement, subjectId.getSubjectId());
	}


}
