package lu.sydaren.orely.api.cryptotools.encryption;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.impl.AssertionMarshaller;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.saml2.encryption.Encrypter;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.encryption.DecryptionException;
import org.opensaml.xml.encryption.EncryptedKey;
import org.opensaml.xml.encryption.EncryptionConstants;
import org.opensaml.xml.encryption.EncryptionException;
import org.opensaml.xml.encryption.EncryptionParameters;
import org.opensaml.xml.encryption.KeyEncryptionParameters;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.KeyInfoGeneratorFactory;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.security.x509.BasicX509Credential;

/**
 * This class encrypts and decrypts saml assertion/response when the <E>inline</E> encryption is used.
 * 
 */
public class EncryptionHelper {

    private final static Logger LOGGER = Logger.getLogger(EncryptionHelper.class);

    private BasicX509Credential decryptionCredential;

    public void setDecryptionCredential(BasicX509Credential aDecryptionCredential) {
        decryptionCredential = aDecryptionCredential;
    }

    /**
     * Encrypt <B>ALL the assertions</B>
     * in a Response. <B>It defaults to aes256-cbc</B>
     * 
     * @param thatResponse
     *            the Response to encrypt
     * @param thatEncryptionCredential
     *            the client or entity credential
     * @return the similarly encrypted Response
     * @throws EncryptionException
     *             if a problem occurred trying to encrypt
     */
    public Response encrypt(final Response thatResponse, final Credential thatEncryptionCredential) throws EncryptionException {
        return this.encrypt(thatResponse, thatEncryptionCredential, EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES256);
    }

    /**
     * 
     * Encrypt <B>ALL the assertions</B>
     * in a Response using the algorithm given as an argument.
     * <B>Only aes256-cbc is supported at the moment</B>
     * 
     * @param thatResponse
     *            the Response to encrypt
     * @param thatEncryptionCredential
     *            the client/entity credential
     * @param thatEncryptionAlgorithm
     *            the mandatory encryption algorithm to use.
     * @return the similarly encrypted Response
     * @throws EncryptionException
     *             if a problem occurred trying to encrypt
     */
    public Response encrypt(final Response thatResponse, final Credential thatEncryptionCredential, final String thatEncryptionAlgorithm) throws EncryptionException {
        // Only the AES-256-CBC identifier passes validation, so a bad algorithm fails before the
        // credential check or any change to the Response.
        this.validateAlgo(thatEncryptionAlgorithm);
        if (thatEncryptionCredential == null) {
            throw new EncryptionException("Credential must not be null!");
        }
        try {
            LOGGER.debug("Now encrypting the response");
            // With no plain assertions, the same Response comes back untouched and no key is
            // generated.
            if (thatResponse.getAssertions().isEmpty()) {
                return thatResponse;
            }
            LOGGER.debug("There is at least one assertion to encrypt");
            // Each assertion is encrypted separately, so each one gets its own symmetric key. If
            // one fails partway, the encrypted copies already added stay alongside the untouched
            // plain assertions.
            for (final Assertion assertion : thatResponse.getAssertions()) {
                thatResponse.getEncryptedAssertions().add(
                        this.encrypt(assertion, thatEncryptionCredential, thatEncryptionAlgorithm));
            }
            // The plain assertions are cleared only after the loop, because changing the list
            // while iterating over it would break the iteration. The caller's Response object is
            // changed in place and returned.
            thatResponse.getAssertions().clear();
            LOGGER.debug("Encryption completed");
            return thatResponse;
        } catch (final Exception e) {
            LOGGER.warn("Problem encrypting the Response. Message : " + e.getMessage(), e);
            throw new EncryptionException(e.getMessage(), e);
        }

    }

    /**
     * Encrypt an Assertion using the specified algorithm
     * 
     * @param assertion
     *            the assertion to encrypt
     * @param encryptionCredential
     *            the client or entity credential
     * @param algo
     *            the mandatory encryption algorithm to use.
     * @return the similarly encrypted Assertion
     * @throws EncryptionException
     *             if a problem occurred trying to encrypt
     */
    public EncryptedAssertion encrypt(final Assertion assertion, final Credential encryptionCredential,
            final String algo) throws EncryptionException {
        LOGGER.debug("Encrypting the Assertion");
        this.validateAlgo(algo);
        Credential symmetricCredential = null;
        try {
            // A new random AES key is made for every assertion and is used only to encrypt that
            // one assertion.
            symmetricCredential = SecurityHelper.getSimpleCredential(SecurityHelper.generateSymmetricKey(algo));
        } catch (final NoSuchAlgorithmException nsae) {
            final String msg = "NoSuchAlgorithmException exception while decrypting message. Message : " + nsae.getMessage();
            LOGGER.error(msg, nsae);
            throw new EncryptionException(msg, nsae);
        } catch (final KeyException ke) {
            final String msg = "KeyException exception while decrypting message. Message : " + ke.getMessage();
            LOGGER.warn(msg, ke);
            throw new EncryptionException(msg, ke);
        }

        // setup the parameters with the algorithm
        final EncryptionParameters encryptionParameters = new EncryptionParameters();
        // This matches the algo argument, since validateAlgo accepts no other value.
        encryptionParameters.setAlgorithm(EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES256);
        encryptionParameters.setEncryptionCredential(symmetricCredential);

        final KeyEncryptionParameters keyEncryptionParameters = new KeyEncryptionParameters();
        // The AES key is wrapped with the recipient's public key using RSA-OAEP, so only the
        // holder of the matching private key can recover it.
        keyEncryptionParameters.setAlgorithm(EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP);
        keyEncryptionParameters.setEncryptionCredential(encryptionCredential);

        // The KeyInfo generator comes from the global OpenSAML security configuration, so that
        // configuration must be initialised before encrypting.
        final KeyInfoGeneratorFactory keyInfoGeneratorFactory = Configuration.getGlobalSecurityConfiguration()
                .getKeyInfoGeneratorManager().getDefaultManager().getFactory(encryptionCredential);

        keyEncryptionParameters.setKeyInfoGenerator(keyInfoGeneratorFactory.newInstance());
        final Encrypter encrypter = new Encrypter(encryptionParameters,
                keyEncryptionParameters);
        // INLINE puts the wrapped key inside the EncryptedData KeyInfo.
        // decrypt(EncryptedAssertion) reads the key from exactly that place.
        encrypter.setKeyPlacement(Encrypter.KeyPlacement.INLINE);

        // marshall the assertion into a DOM Element
        final AssertionMarshaller marshaller = new AssertionMarshaller();
        try {
            LOGGER.debug("marshalling the assertion");
            // The assertion needs a DOM before it can be encrypted. Marshalling it here reports
            // marshalling failures with their own message.
            marshaller.marshall(assertion);
        } catch (final MarshallingException me) {
            final String msg = "Marshalling exception while encrypting assertion. Message : " + me.getMessage();
            LOGGER.warn(msg, me);
            throw new EncryptionException(msg, me);
        }

        // finally encrypt the assertion
        LOGGER.debug("Encrypting the assertion");
        final EncryptedAssertion encrypted = encrypter.encrypt(assertion);
        LOGGER.debug("Encryption done");
        return encrypted;
    }

    /**
     * Private helper to get the algorithms right
     * 
     * @param algo
     * @throws EncryptionException
     */
    private void validateAlgo(final String algo) throws EncryptionException {
        // A null algorithm gets the same message as an unsupported one.
        if (algo == null) {
            throw new EncryptionException(
                    "Algorithm must be: " + EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES256 + "!");
        }

        if (algo.equals(EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES256)) {
            return;
        }
        throw new EncryptionException("Algorithm must be: " + EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES256 + "!");

    }

    //
    // Decryption
    //
    /**
     * Decrypt the assertion
     * 
     * @param ea
     *            EncryptedAssertion
     * @return Assertion
     * @throws DecryptionException
     *             if it is impossible to decrypt
     */
    public Assertion decrypt(final EncryptedAssertion ea) throws DecryptionException {
        // A null input gives null. When called from decrypt(Response), that null would be added to
        // the assertion list.
        if (ea == null) {
            return null;
        }
        // this is static and could be set only once
        final KeyInfoCredentialResolver keyResolver = new StaticKeyInfoCredentialResolver(decryptionCredential);

        // this is the key that was used to encrypt the assertion,
        // it has been encrypted using RSA OAEP
        final EncryptedKey key = ea.getEncryptedData().getKeyInfo().getEncryptedKeys().get(0);

        // Decrypt the AES encrypted key using the private decryption credential
        // Another decrypter is used to decrypt the assertion
        // The bearer key becomes the new decryption credential which
        // is used to decrypt the assertion
        Decrypter decrypter = new Decrypter(null, keyResolver, null);
        // Rooting the result in a new document keeps the decrypted element independent of the DOM
        // of the encrypted one.
        decrypter.setRootInNewDocument(true);

        // AES key decryption
        final SecretKey decryptedKey = (SecretKey) decrypter.decryptKey(key, ea.getEncryptedData()
                .getEncryptionMethod().getAlgorithm());
        final Credential decryptedCredential = SecurityHelper.getSimpleCredential(decryptedKey);
        // The recovered AES key becomes the data-decryption credential. No key-encryption resolver
        // is needed at this stage.
        decrypter = new Decrypter(new StaticKeyInfoCredentialResolver(decryptedCredential),
                null, null);
        decrypter.setRootInNewDocument(true);

        // Final decryption
        return decrypter.decrypt(ea);
    }

    /**
     * Decrypt all <B>Encrypted Assertion</B> in a SAML Response.
     * 
     * @param response
     *            the SAML Response
     * @return a (potentially) similarly decrypted Response
     * @throws DecryptionException
     *             if it is impossible to decrypt
     */
    public Response decrypt(final Response response) throws DecryptionException {
        if ((response.getEncryptedAssertions() == null)
                || response.getEncryptedAssertions().isEmpty()) {
            LOGGER.debug("There are no encrypted assertion to process");
            return response;
        }

        LOGGER.debug("There are encrypted assertions");
        // Decrypted assertions are added as the loop runs. A failure partway leaves them next to
        // the full encrypted list, which is not cleared.
        for (final EncryptedAssertion ea : response.getEncryptedAssertions()) {
            response.getAssertions().add(this.decrypt(ea));
        }
        LOGGER.debug("Encrypted assertions decrypted");
        // Clearing after the loop avoids changing the list being iterated.
        response.getEncryptedAssertions().clear();
        return response;
    }

}
