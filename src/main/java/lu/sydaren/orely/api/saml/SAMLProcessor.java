/*
 * Sets up OpenSAML once per class load and gives each instance the keys and trust settings used to
 * sign, decrypt, encrypt and check the signatures of SAML tokens. The static block bootstraps
 * OpenSAML, prepares a namespace-aware DOM factory and adds the BouncyCastle provider. The
 * constructor then registers the custom extension elements in OpenSAML's global configuration.
 * Signing and decryption share one registered credential, while encryption takes the recipient's
 * certificate per call. Signature checks use the registered root certificates and optional trusted
 * names, and every operation builds a fresh helper carrying the instance's OCSP flag. Marshal and
 * unmarshal convert between XMLObjects and UTF-8 bytes or DOM elements.
 */
package lu.sydaren.orely.api.saml;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import lu.sydaren.orely.api.cryptotools.encryption.EncryptionHelper;
import lu.sydaren.orely.api.cryptotools.signature.SignatureHelper;
import lu.sydaren.orely.api.cryptotools.signature.SignatureValidationException;
import lu.sydaren.orely.api.exceptions.SAMLEngineRuntimeException;
import lu.sydaren.orely.api.saml.attribute.ForceAuthAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;
import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeListBuilder;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeValueBuilder;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeValueMarshaller;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributeValueUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributesMarshaller;
import lu.sydaren.orely.api.saml.attribute.extensions.impl.RequestedAttributesUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.ExtensionParameterAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.impl.ExtensionParameterAttributeImpl;
import lu.sydaren.orely.api.saml.attribute.impl.ExtensionParameterAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.ExtensionParameterAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.ForceAuthAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.impl.ForceAuthAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.ForceAuthAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxNumberAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxNumberAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxNumberAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxTimeAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxTimeAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SSOMaxTimeAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SubjectIdAttributeBuilder;
import lu.sydaren.orely.api.saml.attribute.impl.SubjectIdAttributeMarshaller;
import lu.sydaren.orely.api.saml.attribute.impl.SubjectIdAttributeUnmarshaller;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsParametersUtil;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.saml2.core.Response;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.DecryptionException;
import org.opensaml.xml.encryption.EncryptionException;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.util.XMLObjectHelper;
import org.w3c.dom.Element;

/**
 * Initializes OpenSAML and registers
 * <ul>
 * <li>The structure of the extensions
 * <li>The bouncyCastle security provider (used by the
 * lu.sydaren.orely.api.cryptotools package for sign, validate,
 * decrypt and encrypt operations).
 * </ul>
 * 
 */
public class SAMLProcessor {

	private static final Logger LOGGER = Logger.getLogger(SAMLProcessor.class);

	/**
	 * Built once in the static block, namespace-aware and dropping comments, and shared by all
	 * instances.
	 */
	private static final DocumentBuilderFactory dbf;

	static {
		// Runs once when the class loads. Any failure is logged as fatal and rethrown unchecked,
		// so class initialization fails and no instance can be created.
		try {
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// Must come before registerObjectProviders and before any marshal or unmarshal, since
			// those read the global Configuration that the bootstrap fills.
			DefaultBootstrap.bootstrap();
			registerBouncyCastleProvider();
			LOGGER.info("Successfully Initialized OpenSAML");
		} catch (ConfigurationException e) {
			LOGGER.fatal("Problem during the initialization of the Bootstrap. Message : " + e.getMessage(), e);
			throw new SAMLEngineRuntimeException("Error initializing Open SAML", e);
		} catch (RuntimeException re) {
			LOGGER.fatal("Problem during the initialization of the Bootstrap. Message : " + re.getMessage(), re);
			throw new SAMLEngineRuntimeException("Error initializing Open SAML", re);
		}
	}

	/**
	 * Trust anchors handed to each SignatureHelper during validation. The reference is stored as
	 * given.
	 */
	private Collection<X509Certificate> rootCerts;
	/**
	 * Key pair used both to sign outgoing tokens and to decrypt incoming ones. It may be null, in
	 * which case getSigningCredential throws.
	 */
	private BasicX509Credential signingCredential;
	/**
	 * Stays null until registerTrustedNames is called. While it is null, validation skips the name
	 * check.
	 */
	private Set<String> trustedNames;

	/**
	 * Fixed at construction and passed to every SignatureHelper this instance creates.
	 */
	private final boolean ocspCheck; 

	/**
	 * Scans every installed provider by name and adds BouncyCastle only if none matches, so
	 * repeated calls leave a single instance installed.
	 */
	private static void registerBouncyCastleProvider() {
		boolean found = false;
		for (Provider provider : Security.getProviders()) {
			if (provider.getName().equals(BouncyCastleProvider.PROVIDER_NAME)) {
				found = true;
			}
		}
		if (!found) {
			LOGGER.debug("Registering BouncyCastle provider.");
			// Provider positions count from 1, so with three providers installed the new one takes
			// position 3. It sits behind the first two and ahead of the one previously third.
			Security.insertProviderAt(new BouncyCastleProvider(), Security.getProviders().length);
		}
	}

	/**
	 * The trusted names are not a constructor argument and must be set afterwards through
	 * registerTrustedNames if a name check is wanted.
	 */
	public SAMLProcessor(boolean enableOcspCheck, BasicX509Credential signingCredential, Collection<X509Certificate> rootCerts) {
		this.ocspCheck= enableOcspCheck;
		this.registerSigningCredential(signingCredential);
		this.registerValidationCertificates(rootCerts);
		// Each construction registers the same element names again in the static Configuration,
		// replacing the earlier entries with new builder, marshaller and unmarshaller objects.
		this.registerObjectProviders();
	}

	/**
	 * Ties each custom element name to its builder, marshaller and unmarshaller. This lets
	 * OpenSAML's factories, and therefore unmarshal, handle these elements.
	 */
	private void registerObjectProviders() {
		Configuration.registerObjectProvider(SubjectIdAttribute.DEFAULT_ELEMENT_NAME, new SubjectIdAttributeBuilder(),
				new SubjectIdAttributeMarshaller(), new SubjectIdAttributeUnmarshaller());

		Configuration.registerObjectProvider(RequestedAttribute.DEFAULT_ELEMENT_NAME, new RequestedAttributeBuilder(),
				new RequestedAttributeMarshaller(), new RequestedAttributeUnmarshaller());

		Configuration.registerObjectProvider(RequestedAttributes.DEFAULT_ELEMENT_NAME, new RequestedAttributeListBuilder(),
				new RequestedAttributesMarshaller(), new RequestedAttributesUnmarshaller());

		Configuration.registerObjectProvider(RequestedAttributeValue.DEFAULT_ELEMENT_NAME, new RequestedAttributeValueBuilder(),
				new RequestedAttributeValueMarshaller(), new RequestedAttributeValueUnmarshaller());

		Configuration.registerObjectProvider(SSOMaxNumberAttribute.DEFAULT_ELEMENT_NAME, new SSOMaxNumberAttributeBuilder(),
				new SSOMaxNumberAttributeMarshaller(), new SSOMaxNumberAttributeUnmarshaller());

		Configuration.registerObjectProvider(SSOMaxTimeAttribute.DEFAULT_ELEMENT_NAME, new SSOMaxTimeAttributeBuilder(),
				new SSOMaxTimeAttributeMarshaller(), new SSOMaxTimeAttributeUnmarshaller());

		Configuration.registerObjectProvider(ForceAuthAttribute.DEFAULT_ELEMENT_NAME, new ForceAuthAttributeBuilder(),
				new ForceAuthAttributeMarshaller(), new ForceAuthAttributeUnmarshaller());

		// Each configured extension parameter gets its own element name derived from its SAML
		// name, but all of them share the generic extension-parameter builder, marshaller and
		// unmarshaller.
		for (ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter extensionsParameter : ExtensionsParametersUtil.getAllExtensionsParameters()) {
			Configuration.registerObjectProvider(ExtensionParameterAttributeImpl.createQName(extensionsParameter.getSAMLName()),
					new ExtensionParameterAttributeBuilder(),
					new ExtensionParameterAttributeMarshaller(),
					new ExtensionParameterAttributeUnmarshaller());
		}

	}

	// ****** Sign *****

	public <T extends SignableSAMLObject> T sign(T samlToken) throws MarshallingException, SignatureException, org.opensaml.xml.security.SecurityException {
		// Throws IllegalStateException before any signing work if no signing credential is
		// registered.
		return sign(samlToken, getSigningCredential());
	}

	private <T extends SignableSAMLObject> T sign(T samlToken, BasicX509Credential credential) throws MarshallingException, SignatureException, org.opensaml.xml.security.SecurityException {
		// A new helper per call means no signing state carries over between tokens.
		SignatureHelper signatureHelper = new SignatureHelper(ocspCheck);
		signatureHelper.setSigningCredential(credential);
		return signatureHelper.signSAMLToken(samlToken);
	}

	// ***** Decrypt *****

	/**
	 * Decrypt the samlToken using the 'signing credential'.<br>
	 * The 'signing credential' can be set using
	 * {@link #registerSigningCredential(BasicX509Credential)}.
	 */
	public Response decrypt(Response samlToken) throws DecryptionException {
		// The signing credential's private key doubles as the decryption key. Tokens must be
		// encrypted for that credential's certificate to be readable here.
		return decrypt(samlToken, getSigningCredential());
	}

	private Response decrypt(Response samlToken, BasicX509Credential credential) throws DecryptionException {
		EncryptionHelper encryptionHelper = new EncryptionHelper();
		encryptionHelper.setDecryptionCredential(credential);
		return encryptionHelper.decrypt(samlToken);
	}

	// ***** Encrypt *****

	private Response encrypt(Response samlToken, BasicX509Credential credential) throws EncryptionException {
		// The credential is passed straight to the helper's encrypt call rather than set on the
		// helper, unlike the decrypt path.
		EncryptionHelper helper = new EncryptionHelper();
		return helper.encrypt(samlToken, credential);
	}

	public Response encrypt(Response samlToken, X509Certificate certificate) throws EncryptionException {
		// Only the recipient's certificate is set. Encryption needs just its public key, so no
		// private key is involved.
		BasicX509Credential basicX509Credential = new BasicX509Credential();
		basicX509Credential.setEntityCertificate(certificate);
		return encrypt(samlToken, basicX509Credential);
	}

	// ***** Validate *****

	/**
	 * Validate the signature on the samlToken. The root certificates used for
	 * the validation can be set using
	 * {@link #registerValidationCertificates(Collection)}.
	 * 
	 * @param samlToken
	 *            The token to validate.
	 * @return The validated token.
	 * @throws SignatureValidationException
	 *             If the validation failed.
	 */
	public SAMLObject validateSignature(SignableSAMLObject samlToken) throws SignatureValidationException {
		// Uses whatever root certificates and trusted names are registered at the moment of the
		// call.
		return validateSignature(samlToken, rootCerts, trustedNames);

	}

	private SAMLObject validateSignature(SignableSAMLObject samlToken, Collection<X509Certificate> rootCerts, Set<String> trustedNames) throws SignatureValidationException {
		// Built per call with the instance's OCSP flag, then given the roots and, when present,
		// the names.
		SignatureHelper signatureHelper = new SignatureHelper(ocspCheck);
		signatureHelper.setRootCerts(rootCerts);
		if (trustedNames != null)
			signatureHelper.setTrustedNames(this.trustedNames);
		// The name check is requested exactly when trusted names were registered.
		return signatureHelper.validateSignature(samlToken, trustedNames != null);
	}

	// ***** Helpers *****

	private BasicX509Credential getSigningCredential() {
		// Guards both sign and decrypt, which share this credential, with a clear error instead of
		// a failure deep inside the helpers.
		if (signingCredential == null) {
			throw new IllegalStateException("Signing credential not registered");
		}
		return signingCredential;
	}

	/**
	 * Replaces any earlier credential. Passing null makes later sign and decrypt calls throw
	 * IllegalStateException.
	 */
	public void registerSigningCredential(BasicX509Credential signingCredential) {
		this.signingCredential = signingCredential;
	}

	/**
	 * Stores the caller's collection itself, so changes the caller makes to it later are seen by
	 * subsequent validations.
	 */
	public void registerValidationCertificates(Collection<X509Certificate> rootCerts) {
		this.rootCerts = rootCerts;
	}

	/**
	 * Passing null turns the name check off again for later validations.
	 */
	public void registerTrustedNames(Set<String> trustedNames) {
		this.trustedNames = trustedNames;
	}

	/**
	 * Marshals the object to XML text in memory and returns that text encoded as UTF-8. Both
	 * failure kinds surface as SAMLEngineRuntimeException.
	 */
	public byte[] marshal(XMLObject xmlObject) {
		StringWriter writer = new StringWriter();
		try {
			XMLObjectHelper.marshallToWriter(xmlObject, writer);
		} catch (MarshallingException e) {
			String msg = null;
			// The assignment inside the call lets the logged text and the exception message be the
			// same string.
			LOGGER.error(msg = "Exception during the Marshalling (type  : '" + e.getClass().getCanonicalName() + "') thrown. Message : " + e.getMessage(), e);
			throw new SAMLEngineRuntimeException(msg, e);
		}
		try {
			// Every Java platform must support UTF-8, so the catch below only satisfies the
			// checked exception.
			return writer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			String msg = "Cannot generate UTF-8 byte stream.";
			LOGGER.fatal(msg + " Message provided : " + e.getMessage());
			throw new SAMLEngineRuntimeException(msg, e);
		}
	}

	/**
	 * Create an XMLObject from a given {@link Element}
	 * 
	 * @param samlXML
	 *            to be parsed
	 * @return the unmarshalled object, or null if samlXML is null.
	 * @throws SAMLEngineRuntimeException
	 *             if an error occurred during the process.
	 */
	public XMLObject unmarshal(Element samlXML) throws SAMLEngineRuntimeException {

		// A null element short-circuits to a null result without touching the factory.
		if (samlXML != null) {
			try {
				// The factory picks the unmarshaller by the element's name. Custom extension
				// elements resolve only because the constructor registered them.
				Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(samlXML);
				// A missing unmarshaller is turned into an UnmarshallingException, so it is
				// wrapped and reported the same way as a parsing failure.
				if (unmarshaller == null)
					throw new UnmarshallingException("Unable to find Unmarshaller for the given element");
				return unmarshaller.unmarshall(samlXML);
			} catch (UnmarshallingException e) {
				throw new SAMLEngineRuntimeException("Exception while unmarshalling SAML", e);
			}
		} else {
			return null;
		}
	}
}
