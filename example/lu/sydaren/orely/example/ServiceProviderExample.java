/*
 * Runs one service-provider login from end to end against IdentityProviderStub, which is started
 * here and closed when the try block ends. An AuthnRequest built by RequestService is answered by
 * the stub, and the posted Response is parsed. The same response is then issued as an artifact,
 * resolved over SOAP, and parsed again. The keystores, the user certificate and the trust-anchor
 * folder are read from relative paths under demo/, so the working directory decides whether they
 * are found.
 */
package lu.sydaren.orely.example;

import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import lu.sydaren.orely.api.artifact.SAMLSoapClient;
import lu.sydaren.orely.api.factory.KeyStoreFactory;
import lu.sydaren.orely.api.factory.KeyStoreType;
import lu.sydaren.orely.api.factory.SAMLCredentialFactory;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.service.CertificateRequest;
import lu.sydaren.orely.api.service.RequestParameters;
import lu.sydaren.orely.api.service.RequestService;
import lu.sydaren.orely.api.service.ResponseService;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.api.service.SAMLResult;
import lu.sydaren.orely.stub.IdentityProviderStub;

/**
 * One login as a service provider does it, against the IdP stand-in of stubs/: an AuthnRequest,
 * the Response posted back, then the same login resolved by artifact. Run from the project's root.
 */
public class ServiceProviderExample {

	public static void main(String[] args) throws Exception {
		// Certificate validation reads its trust anchors from the folder named by this property,
		// so it is set before any response is parsed.
		System.setProperty("lu.sydaren.certificate.validator.config.path", "demo/TrustAnchors");
		KeyStore spKeyStore = KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "demo/sp.jks", "changeit");
		SAMLCredential sp = SAMLCredentialFactory.createSAMLCredential(spKeyStore, "sp", "changeit");
		URL spEntity = new URL("https://sp.example/");

		// The IdP credential comes from a PKCS12 keystore and goes only to the stub, which answers
		// with it.
		SAMLCredential idpCredential = SAMLCredentialFactory.createSAMLCredential(
				KeyStoreFactory.getKeyStore(KeyStoreType.PKCS12, "demo/idp.p12", "changeit"), "idp", "changeit");
		X509Certificate user;
		try (FileInputStream in = new FileInputStream("demo/user.pem")) {
			user = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		// These are the attribute names and values that the stub returns. LinkedHashMap keeps them
		// in insertion order.
		Map<String, String> returned = new LinkedHashMap<String, String>();
		returned.put("TSP-ID", "tsp-42");
		returned.put("ClientSideScoring", "score-7");

		try (IdentityProviderStub idp = new IdentityProviderStub(idpCredential, new URL("https://idp.example/"))) {
			// start returns the stub's artifact endpoint, which serves below both as the
			// ArtifactResolve destination and as the SOAP target.
			URL artifactEndpoint = idp.start();

			// The demo keys carry no revocation data, so OCSP stays off.
			RequestService requestService = new RequestService(sp, new URL("https://idp.example/sso"),
					new URL("https://sp.example/acs"), spEntity, false);
			RequestParameters parameters = RequestParameters.get("en", 2, CertificateRequest.REQUIRED, null, null, null, null);
			// The DSS payload is passed as UTF-8 bytes and set before createRequest builds the
			// request.
			parameters.setDssPayload("<SignRequest>hello</SignRequest>".getBytes(StandardCharsets.UTF_8));
			String request = requestService.createRequest(parameters);

			// The stub answers the request for the user's subject DN and certificate, with the
			// attributes above and an OK status.
			String response = idp.answer(request, user.getSubjectX500Principal().getName(), user, returned, ResponseStatus.OK, true);
			// false leaves revocation checking off, as in the request service above.
			ResponseService responseService = new ResponseService(sp, false);
			System.out.println("HTTP-POST: " + responseService.parseResponse(response));

			// issueArtifact registers the response under a new artifact. The ArtifactResolve gets
			// a fresh ID with the prefix sp and names the SP entity.
			String soap = responseService.createArtifactResolveSOAPMessage(idp.issueArtifact(response),
					artifactEndpoint.toString(), responseService.generateUID("sp"), spEntity);
			String answer = new SAMLSoapClient(spKeyStore).call(soap, artifactEndpoint.toString(), 5000);
			SAMLResult result = responseService.parseResponseSOAP(answer);
			System.out.println("Artifact:  " + result);
		}
	}
}
