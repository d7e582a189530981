package lu.sydaren.orely.api.cryptotools.keystore.impl;

import java.security.KeyStore;

/**
 * This interface should initialize a keystore to use later
 *
 */
public interface IKeystoreBuilder {

	/**
	 * 
	 * @param aPath 
	 * @param aPassword
	 * @return KeyStore
	 */
	KeyStore build(String aPath, String aPassword);

}
