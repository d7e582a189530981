/*
 * Signs responses with certificates that TestCertificates issues under the demo CA. It checks that
 * ResponseService refuses a revoked signer only when revocation checking is on, and that it
 * refuses a signer whose CA is not a trust anchor even when the SP's roots accept it. It also
 * checks that LTCertificateValidator loads its anchors again after a failed first load. The third
 * test resets a static field by reflection and points the system property at a temporary folder,
 * and it restores both in finally.
 */
package lu.sydaren.orely.api.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.TestCertificates;
import lu.sydaren.orely.api.exceptions.ResponseException;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.service.RequestServiceTest;
import lu.sydaren.orely.api.service.ResponseService;
import lu.sydaren.orely.api.service.ResponseServiceTest;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.stub.IdentityProviderStub;

import org.junit.Test;
import org.opensaml.xml.security.x509.BasicX509Credential;

/**
 * Responses signed by certificates issued at test time and checked against the demo CA's trust
 * anchors, and the loading of those anchors.
 */
public class RevocationTest {

	/**
	 * Builds a request with the RequestServiceTest helpers and has a stub holding the given signer
	 * answer it for CN=Jane. Only answer is used, so the stub is never started.
	 */
	private static String answerSignedBy(SAMLCredential signer) throws Exception {
		String request = RequestServiceTest.requestService().createRequest(RequestServiceTest.parameters("fr", 3));
		return new IdentityProviderStub(signer, new URL("https://idp.example/"))
				.answer(request, "CN=Jane", ResponseServiceTest.user(), ResponseServiceTest.RETURNED, ResponseStatus.OK, false);
	}

	@Test
	public void refusesARevokedSignerWhenRevocationIsChecked() throws Exception {
		BasicX509Credential ca = DemoKeys.ca().getCredential();
		X509Certificate caCertificate = ca.getEntityCertificate();
		// The CRL file lives in a temporary folder. Its file URI becomes the distribution point of
		// both signers, so the checker reads the CRL from disk.
		File crl = new File(Files.createTempDirectory("crl").toFile(), "ca.crl");
		String crlUrl = crl.toURI().toString();
		SAMLCredential good = TestCertificates.signer("CN=Good Signer", ca, crlUrl, caCertificate);
		SAMLCredential revoked = TestCertificates.signer("CN=Revoked Signer", ca, crlUrl, caCertificate);
		// The CRL is written only after both signers exist, because it needs the revoked signer's
		// serial. It lists that signer alone.
		Files.write(crl.toPath(), TestCertificates.crl(ca, revoked.getCredential().getEntityCertificate()));

		// true turns revocation checking on: the good signer passes and the revoked one is
		// refused. The same revoked answer is accepted once checking is off, which shows that the
		// refusal came from the CRL.
		ResponseService service = new ResponseService(DemoKeys.sp(), true);
		assertEquals("CN=Jane", service.parseResponse(answerSignedBy(good)).getDistinguishedName());
		String revokedAnswer = answerSignedBy(revoked);
		assertThrows(ResponseException.class, () -> service.parseResponse(revokedAnswer));
		new ResponseService(DemoKeys.sp(), false).parseResponse(revokedAnswer);
	}

	@Test
	public void refusesASignerWhoseCaIsNoTrustAnchor() throws Exception {
		// A self-signed CA with no distribution point and no roots.
		SAMLCredential otherCa = TestCertificates.signer("CN=Other CA", null, null);
		X509Certificate otherCaCertificate = otherCa.getCredential().getEntityCertificate();
		SAMLCredential signer = TestCertificates.signer("CN=Other Signer", otherCa.getCredential(), null, DemoKeys.caCertificate());
		// the signature's roots take the other CA, so only the trust anchors can refuse it
		SAMLCredential sp = new SAMLCredential("sp", DemoKeys.sp().getCredential(), Arrays.asList(DemoKeys.caCertificate(), otherCaCertificate));

		String answer = answerSignedBy(signer);
		// The answer is expected to fail even though revocation checking is off.
		assertThrows(ResponseException.class, () -> new ResponseService(sp, false).parseResponse(answer));
	}

	@Test
	public void loadsTheTrustAnchorsAgainAfterAFailedLoad() throws Exception {
		// The configuration file lists ca.pem, which the folder does not hold yet, so the first
		// load fails.
		File folder = Files.createTempDirectory("anchors").toFile();
		Files.write(new File(folder, "Certificates.cfg").toPath(), "ca.pem\n".getBytes(StandardCharsets.UTF_8));
		// The path puts the entity first, as validate requires: the SP certificate, then the demo
		// CA certificate.
		CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(
				Arrays.asList(DemoKeys.sp().getCredential().getEntityCertificate(), DemoKeys.caCertificate()));
		// as in a new JVM whose anchor folder lacks a listed file at first
		Field loaded = LTCertificateValidator.class.getDeclaredField("ltTrustedAnchors");
		loaded.setAccessible(true);
		// Clearing the static anchors makes the validator load them from this folder rather than
		// reuse anchors loaded earlier.
		loaded.set(null, null);
		System.setProperty("lu.sydaren.certificate.validator.config.path", folder.getPath());
		try {
			LTCertificateValidator validator = new LTCertificateValidator();
			assertFalse(validator.validate(path, false).isValid());
			Files.copy(RevocationTest.class.getResourceAsStream("/TrustAnchors/ca.pem"), new File(folder, "ca.pem").toPath());
			// The same validator succeeds once ca.pem has been copied in, so the failed load was
			// tried again and not kept.
			assertTrue(validator.validate(path, false).isValid());
		} finally {
			// Both resets run even when an assertion fails, so later tests load their anchors from
			// the default configuration.
			System.clearProperty("lu.sydaren.certificate.validator.config.path");
			loaded.set(null, null);
		}
	}
}
