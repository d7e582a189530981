package lu.sydaren.orely.api.cryptotools.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.Map;

import lu.sydaren.orely.api.cryptotools.keystore.impl.AbstractKeystoreBuilder;
import lu.sydaren.orely.api.cryptotools.keystore.impl.IKeystoreBuilder;
import lu.sydaren.orely.api.cryptotools.keystore.impl.JCEKSKeystoreBuilder;
import lu.sydaren.orely.api.cryptotools.keystore.impl.JKSKeystoreBuilder;
import lu.sydaren.orely.api.cryptotools.keystore.impl.PKCS11KeystoreBuilder;
import lu.sydaren.orely.api.cryptotools.keystore.impl.PKCS12KeystoreBuilder;

/**
 * Factory to get the the KeyStore object providing certain parameters
 * 
 */
public class KeyStoreFactory {

	/**
	 * Defaults implementations and supported type
	 */
	private static final Map<String, String> keyStoreBuilderMapping = new HashMap<String, String>();
	static {
		// Keys are matched exactly and are case-sensitive, so "jks" finds no builder.
		keyStoreBuilderMapping.put(AbstractKeystoreBuilder.JKS, JKSKeystoreBuilder.class.getName());
		keyStoreBuilderMapping.put(AbstractKeystoreBuilder.PKCS11, PKCS11KeystoreBuilder.class.getName());
		keyStoreBuilderMapping.put(AbstractKeystoreBuilder.PKCS12, PKCS12KeystoreBuilder.class.getName());
		keyStoreBuilderMapping.put(AbstractKeystoreBuilder.JCEKS, JCEKSKeystoreBuilder.class.getName());
	}

	/**
	 * Retrieve an instance of KeyStore
	 * 
	 * @param type
	 *            the type of keystore to retrieve
	 *            <ul>
	 *            <li>JKS
	 *            <li>PKCS11
	 *            <li>PKCS12
	 *            <li>JCEKS
	 *            </ul>
	 * @param keystoreLocation
	 *            Path of the keystore. Null for PKCS11 keystore.
	 * @param password
	 *            password for the keystore
	 * @return the reference on the KeyStore
	 * @throws KeyStoreException
	 *             when exception occured during the loading of the keystore
	 */
	public static KeyStore getKeyStore(String type, String keystoreLocation, String password) throws KeyStoreException {

		try {
			// An unknown type, or a null one, gives null here and leads to the "builder not found"
			// exception below.
			String keyStoreBuilderClass = keyStoreBuilderMapping.get(type);
			if (keyStoreBuilderClass != null) {
				// A new builder is created by reflection on every call, so each builder class
				// needs a public no-argument constructor.
				IKeystoreBuilder keyStoreBuilder = (IKeystoreBuilder) Class.forName(keyStoreBuilderClass).newInstance();
				return keyStoreBuilder.build(keystoreLocation, password);
			}

		} catch (Exception e) {
			// Any failure, from reflection or from the builder itself, is wrapped into a
			// KeyStoreException.
			throw new KeyStoreException("Exception loading keystore: " + e.getMessage(), e);
		}

		throw new KeyStoreException("Keystore builder not found for type " + type + ". Support only for "
				+ AbstractKeystoreBuilder.JKS + "," + AbstractKeystoreBuilder.JCEKS + ", "
				+ AbstractKeystoreBuilder.PKCS11 + ", " + AbstractKeystoreBuilder.PKCS12);
	}

}
