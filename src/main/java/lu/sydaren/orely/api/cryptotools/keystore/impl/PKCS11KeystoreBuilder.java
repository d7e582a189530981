package lu.sydaren.orely.api.cryptotools.keystore.impl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Loads the token of the PKCS11 provider that the JVM has configured. There is no file: the path
 * is ignored and the password is the token's PIN.
 */
public class PKCS11KeystoreBuilder extends AbstractKeystoreBuilder {

	@Override
	public KeyStore build(String aPath, String aPassword) {
		KeyStore ks;
		try {
			ks = KeyStore.getInstance(PKCS11);
			return build(aPassword, ks);
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		}
	}

	private KeyStore build(String aPin, KeyStore ks) {
		try {
			ks.load(null, aPin.toCharArray());
			return ks;
		} catch (Exception ke) {
			LOGGER.error(ke);
			throw new RuntimeException(ke);
		}
	}

}
