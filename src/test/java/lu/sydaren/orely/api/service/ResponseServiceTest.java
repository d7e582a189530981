/*
 * Tests response parsing against IdentityProviderStub: each test creates a real request through
 * RequestServiceTest, has the stub answer it for the certificate read from /user.pem, and parses
 * the answer with a ResponseService for the demo SP. The checks cover a success, plain and
 * encrypted, with user, payload and returned parameters; a failure status that carries no user
 * data; and the refusal of an altered response, of one from another signer, and of a request
 * passed in as a response.
 */
package lu.sydaren.orely.api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.TestCertificates;
import lu.sydaren.orely.api.exceptions.ResponseException;
import lu.sydaren.orely.api.utils.ApiUtils;
import lu.sydaren.orely.stub.IdentityProviderStub;

import org.joda.time.DateTime;
import org.junit.Test;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.util.Base64;

public class ResponseServiceTest {

	/**
	 * Sent back by the stub as attributes named by these short keys; shared static state, filled
	 * once when the class loads.
	 */
	public static final Map<String, String> RETURNED = new HashMap<String, String>();
	static {
		RETURNED.put("TSP-ID", "tsp-42");
		RETURNED.put("ClientSideScoring", "score-7");
	}

	public static X509Certificate user() throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				ResponseServiceTest.class.getResourceAsStream("/user.pem"));
	}

	public static IdentityProviderStub idp() throws Exception {
		return new IdentityProviderStub(DemoKeys.idp(), new URL("https://idp.example/"));
	}

	/**
	 * Turns base64 back into the UTF-8 XML text.
	 */
	static String decode(String base64) {
		return new String(Base64.decode(base64), StandardCharsets.UTF_8);
	}

	@Test
	public void readsTheUserItsPayloadAndTheReturnedParametersPlainOrEncrypted() throws Exception {
		X509Certificate user = user();
		String dn = user.getSubjectX500Principal().getName();
		// Runs the same checks twice, plain then encrypted, with a fresh request each time.
		for (boolean encrypt : new boolean[] { false, true }) {
			String request = RequestServiceTest.requestService().createRequest(RequestServiceTest.parameters("fr", 3));
			String response = idp().answer(request, dn, user, RETURNED, ResponseStatus.OK, encrypt);
			// The raw XML contains EncryptedAssertion exactly when encryption was asked for, so
			// the second pass really goes through decryption.
			assertEquals(encrypt, decode(response).contains("EncryptedAssertion"));

			SAMLResult result = new ResponseService(DemoKeys.sp(), false).parseResponse(response);
			assertEquals(ResponseStatus.OK, result.getStatus());
			assertEquals(dn, result.getDistinguishedName());
			// Compared as unbroken base64 of the DER encoding, the form in which the stub puts the
			// certificate into its attribute.
			assertEquals(Base64.encodeBytes(user.getEncoded(), Base64.DONT_BREAK_LINES), result.getUserCertificate());
			assertArrayEquals(RequestServiceTest.DSS_PAYLOAD.getBytes(StandardCharsets.UTF_8), result.getDssPayload());
			assertEquals("tsp-42", result.getTspId());
			assertEquals("score-7", result.getClientScoring());
			// Links the result to the request it answers through that request's ID.
			assertEquals(ApiUtils.unmarshallXMLObject(AuthnRequest.class, decode(request)).getID(), result.getRequestId());
			// The stub sets NotOnOrAfter five minutes after it builds the answer, so the value
			// still lies ahead.
			assertTrue(result.getNotOnOrAfter().isAfter(DateTime.now()));
		}
	}

	@Test
	public void aFailureStatusGivesThatStatusAndNoUser() throws Exception {
		String request = RequestServiceTest.requestService().createRequest(RequestServiceTest.parameters("fr", 3));
		X509Certificate user = user();
		SAMLResult result = new ResponseService(DemoKeys.sp(), false).parseResponse(
				idp().answer(request, user.getSubjectX500Principal().getName(), user, RETURNED, ResponseStatus.RESPONDER_AUTHN_FAILED, false));
		assertEquals(ResponseStatus.RESPONDER_AUTHN_FAILED, result.getStatus());
		assertTrue(new HashSet<ResponseStatus>(Collections.singleton(ResponseStatus.RESPONDER_AUTHN_FAILED)).contains(result.getStatus()));
		// The stub adds an assertion only for OK, so a failure leaves no user or TSP value to
		// read.
		assertNull(result.getDistinguishedName());
		assertNull(result.getTspId());
	}

	@Test
	public void refusesAnAlteredResponseAForeignSignerAndWhatIsNoResponse() throws Exception {
		ResponseService service = new ResponseService(DemoKeys.sp(), false);
		String request = RequestServiceTest.requestService().createRequest(RequestServiceTest.parameters("fr", 3));
		X509Certificate user = user();
		// CN=Jane is a distinct text that the next step can replace inside the signed XML.
		String response = idp().answer(request, "CN=Jane", user, RETURNED, ResponseStatus.OK, false);
		// Changing one name in the signed XML and re-encoding it leaves a signature that no longer
		// matches the content.
		String altered = Base64.encodeBytes(decode(response).replace("CN=Jane", "CN=Joan").getBytes(StandardCharsets.UTF_8));
		assertThrows(ResponseException.class, () -> service.parseResponse(altered));

		// The same request answered by a credential for CN=Outsider, built with the demo CA
		// certificate, must be refused.
		IdentityProviderStub outsider = new IdentityProviderStub(
				TestCertificates.signer("CN=Outsider", null, null, DemoKeys.caCertificate()), new URL("https://idp.example/"));
		String foreign = outsider.answer(request, "CN=Jane", user, RETURNED, ResponseStatus.OK, false);
		assertThrows(ResponseException.class, () -> service.parseResponse(foreign));

		// A signed base64 AuthnRequest is well-formed SAML but not a Response, so it must be
		// refused as well.
		assertThrows(ResponseException.class, () -> service.parseResponse(request));
	}
}
