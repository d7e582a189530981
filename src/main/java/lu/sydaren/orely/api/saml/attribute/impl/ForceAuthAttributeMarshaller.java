/*
 * Writes a ForceAuthAttribute's force-authn string as its element's text content. The inherited
 * marshaller creates the element, then calls this hook for the body.
 */
package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.ForceAuthAttribute;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * ForceAuth Marshaller
 * 
 */
public class ForceAuthAttributeMarshaller extends AbstractSAMLObjectMarshaller {

	@Override
	protected void marshallElementContent(XMLObject samlObject,
			Element domElement) throws MarshallingException {
		ForceAuthAttribute forceAuthAttribute = (ForceAuthAttribute) samlObject;
		
		// The value is a string, so whatever was set, for example "true", is written unchanged and
		// is not checked here.
		XMLHelper.appendTextContent(domElement, forceAuthAttribute.getForceAuthn());
	}


}
