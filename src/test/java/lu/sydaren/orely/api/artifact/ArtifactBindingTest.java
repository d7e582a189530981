/*
 * Tests the artifact binding from both sides: an SP that resolves an artifact at the stub over
 * SOAP, an IdP-side ResponseService that checks an incoming ArtifactResolve, and the byte layout
 * of a generated artifact.
 */
package lu.sydaren.orely.api.artifact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.exceptions.ResponseException;
import lu.sydaren.orely.api.factory.KeyStoreFactory;
import lu.sydaren.orely.api.factory.KeyStoreType;
import lu.sydaren.orely.api.service.CertificateRequest;
import lu.sydaren.orely.api.service.RequestParameters;
import lu.sydaren.orely.api.service.RequestService;
import lu.sydaren.orely.api.service.ResponseService;
import lu.sydaren.orely.api.service.ResponseServiceTest;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.api.service.SAMLResult;
import lu.sydaren.orely.stub.IdentityProviderStub;

import org.junit.Test;
import org.opensaml.xml.util.Base64;

public class ArtifactBindingTest {

	private static final URL SP = url("https://sp.example/");

	/**
	 * URL's constructor throws a checked exception. Wrapping it lets the static final field be set
	 * inline.
	 */
	private static URL url(String url) {
		try {
			return new URL(url);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Test
	public void resolvesALoginByArtifactAtTheIdentityProvider() throws Exception {
		// SAMLSoapClient takes the raw keystore, while ResponseService takes the credential built
		// from it.
		KeyStore spKeyStore = KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "/sp.jks", DemoKeys.PASSWORD);
		ResponseService service = new ResponseService(DemoKeys.sp(), false);
		X509Certificate user = ResponseServiceTest.user();
		try (IdentityProviderStub idp = ResponseServiceTest.idp()) {
			String endpoint = idp.start().toString();
			String request = new RequestService(DemoKeys.sp(), url("https://idp.example/sso"), url("https://sp.example/acs"), SP, false)
					.createRequest(RequestParameters.get("en", 2, CertificateRequest.NONE, null, null, null, null));
			// The stub answers the request, and issueArtifact then stores that answer under a new
			// artifact for later resolution.
			String artifact = idp.issueArtifact(idp.answer(request, "CN=Jane", user, ResponseServiceTest.RETURNED, ResponseStatus.OK, true));

			String soap = service.createArtifactResolveSOAPMessage(artifact, endpoint, service.generateUID("sp"), SP);
			SAMLResult result = service.parseResponseSOAP(new SAMLSoapClient(spKeyStore).call(soap, endpoint, 5000));
			// Resolving by artifact has to give the same DN and TSP id as the posted answer would.
			assertEquals("CN=Jane", result.getDistinguishedName());
			assertEquals("tsp-42", result.getTspId());

			// This artifact is generated locally with the source elsewhere, so the stub never
			// issued it. Resolving it must end in a ResponseException when the answer is parsed.
			String unknown = service.createArtifactResolveSOAPMessage(ArtifactUtil.generateArtifactSequence("elsewhere", null), endpoint,
					service.generateUID("sp"), SP);
			String answer = new SAMLSoapClient(spKeyStore).call(unknown, endpoint, 5000);
			assertThrows(ResponseException.class, () -> service.parseResponseSOAP(answer));
		}
	}

	@Test
	public void verifiesAnIncomingArtifactResolve() throws Exception {
		ResponseService sp = new ResponseService(DemoKeys.sp(), false);
		ResponseService responder = new ResponseService(DemoKeys.idp(), false);
		String artifact = ArtifactUtil.generateArtifactSequence("idp", null);
		String soap = sp.createArtifactResolveSOAPMessage(artifact, "https://idp.example/artifact", "sp_1", SP);

		// The IdP-side service returns both the artifact and the ArtifactResolve's ID, which here
		// is sp_1.
		SAMLResult result = responder.parseArtifactResolveSOAP(soap);
		assertEquals(artifact, result.getArtifactId());
		assertEquals("sp_1", result.getRequestId());

		// Changing the text of the issuer format or of the destination after the message is built
		// must make parsing fail.
		String otherFormat = soap.replace("nameid-format:entity", "nameid-format:unspecified");
		assertThrows(ResponseException.class, () -> responder.parseArtifactResolveSOAP(otherFormat));
		String otherDestination = soap.replace("https://idp.example/artifact", "https://idp.example/other");
		assertThrows(ResponseException.class, () -> responder.parseArtifactResolveSOAP(otherDestination));
	}

	@Test
	public void makesAType4Artifact() {
		// The decoded artifact has 44 bytes: a 2-byte type code (0,4), a 2-byte endpoint index
		// (0,0), a 20-byte source field holding idp padded with spaces to 20, and a 20-byte
		// message handle that starts with the 7,8 given here.
		byte[] artifact = Base64.decode(ArtifactUtil.generateArtifactSequence("idp", new byte[] { 7, 8 }));
		assertEquals(44, artifact.length);
		assertArrayEquals(new byte[] { 0, 4, 0, 0 }, Arrays.copyOfRange(artifact, 0, 4));
		assertEquals(String.format("%-20s", "idp"), new String(artifact, 4, 20, StandardCharsets.US_ASCII));
		assertArrayEquals(new byte[] { 7, 8 }, Arrays.copyOfRange(artifact, 24, 26));
	}
}
