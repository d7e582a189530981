package lu.sydaren.orely.api.saml.attribute.impl;

import lu.sydaren.orely.api.saml.Constants;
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
		return buildObject(Constants.LT_PROTOCOL_NS,
				SpAuthRequest.DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_P_PREFIX);
	}

	@Override
	public SpAuthRequest buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new SpAuthRequestImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
