/*
 * Turns a loaded key store into a SAMLCredential: a helper wraps the store, reads the X.509
 * credential under the given alias and key password, and supplies the root certificates, while the
 * alias also serves as the provider name.
 */
package lu.sydaren.orely.api.factory;

import java.security.KeyStore;
import java.security.KeyStoreException;

import lu.sydaren.orely.api.cryptotools.keystore.KeyStoreHelper;
import lu.sydaren.orely.api.saml.SAMLCredential;

import org.opensaml.xml.security.x509.BasicX509Credential;

public class SAMLCredentialFactory {

	public static SAMLCredential createSAMLCredential(final KeyStore keyStore, final String keyAlias,
			final String keyPassword) throws KeyStoreException {
		KeyStoreHelper keystoreHelper = new KeyStoreHelper(keyStore);
		BasicX509Credential x509Credential = keystoreHelper.getCredential(keyAlias, keyPassword);
		return new SAMLCredential(keyAlias, x509Credential, keystoreHelper.getRootCertificates());
	}

}
