/*
 * Provisions a fresh SoftHSM token, imports the demo SP key and certificate chain into it through
 * the SunPKCS11 provider, then checks that a request signed with the key read back from the token
 * validates against the demo CA. The steps depend on their order: the SoftHSM configuration is
 * written before softhsm2-util initialises the token, the provider is registered before any PKCS11
 * key store is opened, and the wrong-PIN check runs before the first login.
 */
package lu.sydaren.orely.api.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.cryptotools.signature.SignatureHelper;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.service.RequestServiceTest;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.junit.Test;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.util.Base64;

/**
 * A SoftHSM token (Debian's softhsm2, which .ci/run installs) driven by the JVM's SunPKCS11 provider.
 * The build points SOFTHSM2_CONF at a file that this test writes.
 */
public class Pkcs11TokenTest {

	private static final String PIN = "1234";

	@Test
	public void signsARequestWithTheSpKeyOfAToken() throws Exception {
		File tokens = Files.createTempDirectory("tokens").toFile();
		// Overwrites the configuration so tokens are kept as files in the new temporary directory;
		// if SOFTHSM2_CONF is not set, new File(null) throws NullPointerException.
		Files.write(new File(System.getenv("SOFTHSM2_CONF")).toPath(),
				("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes(StandardCharsets.UTF_8));
		// A non-zero exit code from the tool fails the test here, before the provider configured
		// below opens slotListIndex 0.
		Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "sp", "--pin", PIN, "--so-pin", "5678")
				.inheritIO().start();
		assertEquals(0, init.waitFor());
		// The leading "--" makes configure read the argument as inline configuration text rather
		// than a file name; registering the provider lets lookups by name find it.
		Provider provider = Security.getProvider("SunPKCS11").configure("--name=SoftHSM\nlibrary=/usr/lib/softhsm/libsofthsm2.so\nslotListIndex=0\n");
		Security.addProvider(provider);

		// before any login: once logged in, the provider takes any PIN
		assertThrows(KeyStoreException.class, () -> KeyStoreFactory.getKeyStore(KeyStoreType.PKCS11, null, "0000"));

		KeyStore token = KeyStore.getInstance("PKCS11", provider);
		token.load(null, PIN.toCharArray());
		BasicX509Credential sp = DemoKeys.sp().getCredential();
		// The key is stored under alias sp with a null entry password, since the token login
		// protects it.
		token.setKeyEntry("sp", sp.getPrivateKey(), null, sp.getEntityCertificateChain().toArray(new X509Certificate[0]));

		// Reads the key back through the library's factory with the same PIN, so the request below
		// is signed with the token's key.
		SAMLCredential credential = SAMLCredentialFactory.createSAMLCredential(KeyStoreFactory.getKeyStore(KeyStoreType.PKCS11, null, PIN), "sp", PIN);
		String request = RequestServiceTest.requestService(credential).createRequest(RequestServiceTest.parameters("fr", 3));

		SignatureHelper signatureHelper = new SignatureHelper(false);
		signatureHelper.setRootCerts(Collections.singleton(DemoKeys.caCertificate()));
		// The test passes only if this call returns without an exception.
		signatureHelper.validateSignature(ApiUtils.unmarshallXMLObject(AuthnRequest.class, new String(Base64.decode(request), StandardCharsets.UTF_8)), false);
	}
}
