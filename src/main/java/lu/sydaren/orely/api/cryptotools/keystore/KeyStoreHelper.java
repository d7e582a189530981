package lu.sydaren.orely.api.cryptotools.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.opensaml.xml.security.x509.BasicX509Credential;

/**
 * Helper class to extract root certificates and a credential from a keystore
 * 
 */
public class KeyStoreHelper {

	/** Logger **/
	private final static Logger LOGGER = Logger.getLogger(KeyStoreHelper.class);

	/** The keystore used */
	private final KeyStore keyStore;

	/** Constructor with the keysotre **/
	public KeyStoreHelper(KeyStore ks) {
		keyStore = ks;
		// The alias listing is built only when debug logging is on, so the keystore is not read
		// otherwise.
		if (LOGGER.isDebugEnabled()) {
			try {
				Enumeration<String> aliases = keyStore.aliases();
				List<String> aliasesList = new ArrayList<String>();

				while (aliases.hasMoreElements()) {
					aliasesList.add(aliases.nextElement());
				}

				LOGGER.debug("Found aliases: " + aliasesList.toString());

			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Extract the <B>Trusted Certificate</B> entries root aliases from the
	 * keystore.
	 * 
	 * @return the set of trusted certificate
	 */
	public Set<X509Certificate> getRootCertificates() {
		try {

			// The set drops the same certificate stored under more than one alias.
			Set<X509Certificate> resultList = new HashSet<X509Certificate>();

			List<String> rootAliases = new ArrayList<String>();
			String alias;

			Enumeration<String> enumr = keyStore.aliases();

			while (enumr.hasMoreElements()) {
				alias = enumr.nextElement();
				// Every trusted-certificate entry is collected, whether or not it is self-signed.
				if (keyStore.isCertificateEntry(alias)) {
					rootAliases.add(alias);
					// A null protection parameter is enough to read trusted-certificate entries.
					final KeyStore.TrustedCertificateEntry certEntry = (KeyStore.TrustedCertificateEntry) keyStore
							.getEntry(alias, null);
					// A non-X.509 certificate makes this cast fail. Like every error here, it ends
					// up as an unchecked RuntimeException.
					resultList.add((X509Certificate) certEntry.getTrustedCertificate());
				}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Retrieved certificate entries: " + rootAliases.toString());
			}
			return resultList;
		} catch (final Exception e) {
			final String msg = "An exception was of type : '" + e.getClass().getName()
					+ "' thrown while retrieving the RootCertificates. Message : "
					+ e.getMessage();
			LOGGER.warn(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Get a credential from the keyStore
	 * 
	 * @param entry
	 *            the alias of the entry
	 * @param password
	 *            the password of the entry
	 * @return the credential having at least one certificate chain and hence a
	 *         corresponding full chain
	 * @throws KeyStoreException
	 *             if not found or when a SAML problem occurs
	 * 
	 */
	public BasicX509Credential getCredential(String entry, String password) throws KeyStoreException {
		try {
			// Retrieve the certificate with the private key
			char[] chars = new char[] {};
			// A null password is turned into an empty char array, so entries without a password
			// can still be read.
			if (password != null) {
				chars = password.toCharArray();
			}
			final KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(chars);
			// Trusted-certificate entries take no protection, so they reach the "not a private key" check.
			final KeyStore.ProtectionParameter pParam = keyStore.isCertificateEntry(entry) ? null : pp;
			final KeyStore.Entry keystoreEntry = keyStore.getEntry(entry, pParam);
			// getEntry returns null when the alias does not exist.
			if (keystoreEntry == null) {
				KeyStoreException e = new KeyStoreException("Requested credential " + entry
						+ " not found in the current keystore");
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
			if (!(keystoreEntry instanceof KeyStore.PrivateKeyEntry)) {
				KeyStoreException e = new KeyStoreException("Requested credential " + entry
						+ " is not a private key!");
				LOGGER.error(e.getMessage(), e);
				throw e;
			}

			final KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keystoreEntry;
			// Fill the object
			final PrivateKey pk = pkEntry.getPrivateKey();
			// This cast works only if the provider returns the chain as an X509Certificate array.
			final X509Certificate[] certificateChain = (X509Certificate[]) pkEntry
					.getCertificateChain();
			final BasicX509Credential credential = new BasicX509Credential();
			// getCertificate returns the first certificate of the chain, which is the entity
			// certificate.
			credential.setEntityCertificate((X509Certificate) pkEntry
					.getCertificate());
			credential.setEntityCertificateChain(Arrays.asList(certificateChain));
			credential.setPrivateKey(pk);
			return credential;
		} catch (final NoSuchAlgorithmException ex) {
			String msg = ex.getClass().getName() + " while retrieving the Credential: " + ex.getMessage();
			LOGGER.error(msg, ex);
			throw new KeyStoreException(msg, ex);
		} catch (final UnrecoverableEntryException ex) {
			String msg = ex.getClass().getName() + " while retrieving the Credential: " + ex.getMessage();
			LOGGER.error(msg, ex);
			throw new KeyStoreException(msg, ex);
		}

	}

}
