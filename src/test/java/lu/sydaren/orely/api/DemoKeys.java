/*
 * Opens the demo keystores through KeyStoreFactory and wraps each key entry as a SAMLCredential.
 * Every call loads the keystore again.
 */
package lu.sydaren.orely.api;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import lu.sydaren.orely.api.factory.KeyStoreFactory;
import lu.sydaren.orely.api.factory.KeyStoreType;
import lu.sydaren.orely.api.factory.SAMLCredentialFactory;
import lu.sydaren.orely.api.saml.SAMLCredential;

/**
 * The committed demo keystores (folder demo/, on the test classpath).
 */
public final class DemoKeys {

	/**
	 * This one password opens all three keystores and the key entries inside them.
	 */
	public static final String PASSWORD = "changeit";

	private DemoKeys() {
	}

	/**
	 * Each keystore uses a different type: JKS for the SP, PKCS12 for the IdP and JCEKS for the
	 * CA. Tests that use them therefore pass through each loader.
	 */
	public static SAMLCredential sp() throws KeyStoreException {
		return SAMLCredentialFactory.createSAMLCredential(KeyStoreFactory.getKeyStore(KeyStoreType.JKS, "/sp.jks", PASSWORD), "sp", PASSWORD);
	}

	public static SAMLCredential idp() throws KeyStoreException {
		return SAMLCredentialFactory.createSAMLCredential(KeyStoreFactory.getKeyStore(KeyStoreType.PKCS12, "/idp.p12", PASSWORD), "idp", PASSWORD);
	}

	public static SAMLCredential ca() throws KeyStoreException {
		return SAMLCredentialFactory.createSAMLCredential(KeyStoreFactory.getKeyStore(KeyStoreType.JCEKS, "/ca.jceks", PASSWORD), "ca", PASSWORD);
	}

	public static X509Certificate caCertificate() throws KeyStoreException {
		// The CA's entity certificate is the root that test signers and credentials are checked
		// against.
		return ca().getCredential().getEntityCertificate();
	}
}
