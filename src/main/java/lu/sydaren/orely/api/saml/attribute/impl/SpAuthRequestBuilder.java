package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.attribute.SpAuthRequest;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * SpAuthRequest Builder
 * 
 */
public class SpAuthRequestBuilder extends
		AbstractSAMLObjectBuilder<SpAuthRequest> {

	@Override
	public SpAuthRequest buildObject() {
		// Uses the SydaRen protocol namespace with the prefix luxtrustp. This keeps it distinct
		// from the sydaren prefix bound to the assertion namespace.
		return buildObject("urn:lu:sydaren:names:tc:SAML:2.0:protocol",
				"SPAuthRequest", "luxtrustp");
	}

	@Override
	public SpAuthRequest buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new SpAuthRequestImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
