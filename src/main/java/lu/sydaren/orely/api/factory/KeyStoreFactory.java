package lu.sydaren.orely.api.factory;

import java.security.KeyStore;
import java.security.KeyStoreException;

public class KeyStoreFactory {

	/**
	 * Get KeyStore as specified by keyStoreType.
	 * 
	 * @param keyStoreType - The keyStoreType to create
	 * @param path - The store location
	 * @param password - The store password
	 * @return The instantiated KeyStore
	 * @throws KeyStoreException - Thrown if an error occurred during KeyStore instantiation
	 */
	public static KeyStore getKeyStore(final KeyStoreType keyStoreType, final String path,
			final String password) throws KeyStoreException {
		// The enum constant's name is passed as the keystore type string. A null keyStoreType
		// throws NullPointerException here.
		return lu.sydaren.orely.api.cryptotools.keystore.KeyStoreFactory
				.getKeyStore(keyStoreType.name(), path, password);
	}
}
