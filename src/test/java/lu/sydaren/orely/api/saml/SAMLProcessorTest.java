/*
 * Signs an AuthnRequest with the demo IdP key, then checks that a verifier holding the SP
 * credential accepts the signature while the IdP's name is among its trusted names, and refuses it
 * once only the SP's own name is registered.
 */
package lu.sydaren.orely.api.saml;

import static org.junit.Assert.assertThrows;

import java.util.Collections;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.cryptotools.signature.SignatureValidationException;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.opensaml.saml2.core.AuthnRequest;

public class SAMLProcessorTest {

	@Test
	public void checksTheSignerAgainstTheTrustedNames() throws Exception {
		SAMLCredential idp = DemoKeys.idp();
		SAMLProcessor signer = new SAMLProcessor(false, idp.getCredential(), idp.getRootCerts());
		AuthnRequest request = SAMLElementFactory.generateAuthnRequest();
		request.setID(ApiUtils.generateUID(null));
		request.setIssueInstant(new DateTime());
		// Marshalling to text and parsing it again makes the check run on the serialised form, not
		// on the signed in-memory object.
		String signed = new String(signer.marshal(signer.sign(request)), "UTF-8");

		SAMLCredential sp = DemoKeys.sp();
		SAMLProcessor verifier = new SAMLProcessor(false, sp.getCredential(), sp.getRootCerts());
		verifier.registerTrustedNames(Collections.singleton("CN=Demo IdP,O=Demo,C=LU"));
		verifier.validateSignature(ApiUtils.unmarshallXMLObject(AuthnRequest.class, signed));

		// The expected throw holds only if this call replaces the earlier set of names rather than
		// adding to it.
		verifier.registerTrustedNames(Collections.singleton("CN=Demo SP,O=Demo,C=LU"));
		assertThrows(SignatureValidationException.class,
				() -> verifier.validateSignature(ApiUtils.unmarshallXMLObject(AuthnRequest.class, signed)));
	}
}
