/*
 * Checks that KeyStoreFactory opens JKS, JCEKS and PKCS12 files and that SAMLCredentialFactory
 * takes the private key, the chain and the roots from one of them. It also checks the refusals for
 * an unknown type string, a wrong password, a missing alias and an alias that holds no private
 * key.
 */
package lu.sydaren.orely.api.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;
import java.security.KeyStoreException;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.saml.SAMLCredential;

import org.junit.Test;

public class KeyStoreFactoryTest {

	@Test
	public void loadsEachFileTypeAndGivesTheSigningKeyWithItsChainAndTheRoots() throws Exception {
		KeyStore jks = KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "/sp.jks", DemoKeys.PASSWORD);
		KeyStore jceks = KeyStoreFactory.getKeyStore(KeyStoreType.JCEKS, "/ca.jceks", DemoKeys.PASSWORD);
		KeyStore pkcs12 = KeyStoreFactory.getKeyStore(KeyStoreType.PKCS12, "/idp.p12", DemoKeys.PASSWORD);
		// The JCEKS type name shows that the requested type was used, not a default one.
		assertEquals("JCEKS", jceks.getType());
		assertTrue(pkcs12.isKeyEntry("idp"));

		SAMLCredential sp = SAMLCredentialFactory.createSAMLCredential(jks, "sp", DemoKeys.PASSWORD);
		assertEquals("sp", sp.getProviderName());
		assertNotNull(sp.getCredential().getPrivateKey());
		assertEquals("CN=Demo SP,O=Demo,C=LU", sp.getCredential().getEntityCertificate().getSubjectX500Principal().getName());
		// A chain of two entries, with the demo CA among the roots, shows that the credential
		// holds more than the entity certificate.
		assertEquals(2, sp.getCredential().getEntityCertificateChain().size());
		assertTrue(sp.getRootCerts().contains(DemoKeys.caCertificate()));
	}

	@Test
	public void refusesAnUnknownTypeAWrongPasswordAndAnAliasWithoutKey() throws Exception {
		// The lower-level factory takes the type as a string, so an unsupported name such as BKS
		// can reach it and is refused with KeyStoreException.
		assertThrows(KeyStoreException.class,
				() -> lu.sydaren.orely.api.cryptotools.keystore.KeyStoreFactory.getKeyStore("BKS", "/sp.jks", DemoKeys.PASSWORD));
		assertThrows(KeyStoreException.class, () -> KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "/sp.jks", "wrong"));

		KeyStore jks = KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "/sp.jks", DemoKeys.PASSWORD);
		// nobody is not in the keystore, and ca is an alias that holds no private key. Both must
		// be refused.
		assertThrows(KeyStoreException.class, () -> SAMLCredentialFactory.createSAMLCredential(jks, "nobody", DemoKeys.PASSWORD));
		assertThrows(KeyStoreException.class, () -> SAMLCredentialFactory.createSAMLCredential(jks, "ca", DemoKeys.PASSWORD));
	}
}
