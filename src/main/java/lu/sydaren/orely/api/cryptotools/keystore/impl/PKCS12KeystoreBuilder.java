/*
 * Loads a PKCS12 keystore from the stream opened for the given path and unlocks it with the
 * password. Any failure is rethrown unchecked, including a missing keystore type, a wrong password
 * or a null password.
 */
package lu.sydaren.orely.api.cryptotools.keystore.impl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class PKCS12KeystoreBuilder extends AbstractKeystoreBuilder {

	@Override
	public KeyStore build(String aPath, String aPassword) {
		KeyStore ks;
		try {
			ks = KeyStore.getInstance(PKCS12);
			return build(aPath, aPassword, ks);
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		}
	}

	private KeyStore build(String path, String aPassword, KeyStore ks) {
		// Try-with-resources closes the stream after load, also when load throws.
		try (InputStream keyStoreIS = getKeyStoreFileIS(path)) {
			ks.load(keyStoreIS, aPassword.toCharArray());
			return ks;
		} catch (Exception ke) {
			LOGGER.error(ke);
			throw new RuntimeException(ke);
		}
	}

}
