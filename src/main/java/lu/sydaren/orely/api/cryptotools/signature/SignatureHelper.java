/*
 * Signs OpenSAML objects with a configured credential and validates signatures on received ones.
 * Callers set the signing credential for signSAMLToken, and the root certificates and optionally
 * trusted names for validateSignature; these are plain fields shared across calls. Validation runs
 * in a fixed order: signature presence and SAML profile, the algorithm allow-list, PKIX trust
 * against the root certificates, then a check of the certificate path taken from the KeyInfo. One
 * static X.509 CertificateFactory serves both that path building and getCertFromSignedSAML, which
 * decodes the first certificate embedded in a signature.
 */
package lu.sydaren.orely.api.cryptotools.signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lu.sydaren.orely.api.cert.CertificateValidator;
import lu.sydaren.orely.api.cert.LTCertificateValidator;

import org.apache.log4j.Logger;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.security.MetadataCriteria;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.security.CriteriaSet;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.criteria.KeyAlgorithmCriteria;
import org.opensaml.xml.security.criteria.UsageCriteria;
import org.opensaml.xml.security.keyinfo.KeyInfoCriteria;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicPKIXValidationInformation;
import org.opensaml.xml.security.x509.BasicX509CredentialNameEvaluator;
import org.opensaml.xml.security.x509.CertPathPKIXTrustEvaluator;
import org.opensaml.xml.security.x509.PKIXValidationInformation;
import org.opensaml.xml.security.x509.StaticPKIXValidationInformationResolver;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.impl.PKIXSignatureTrustEngine;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.opensaml.xml.validation.ValidationException;

public class SignatureHelper {

	private static final Logger LOGGER = Logger.getLogger(SignatureHelper.class);

	/**
	 * Checks the certificate path after trust succeeds; the constructor always installs an
	 * LTCertificateValidator here.
	 */
	private CertificateValidator certificateValidator;
	private static final String X_509 = "X.509";
	/**
	 * Trust anchors for the PKIX trust engine, read on every validateSignature call.
	 */
	private Collection<X509Certificate> rootCerts;

	private Credential signingCredential;
	/**
	 * Holds only RSA-SHA256, the same algorithm signSAMLToken sets, so tokens signed by this class
	 * pass validateSignatureAlgorithm.
	 */
	private static final Set<String> allowedAlgos = initializeAllowedAlgos();
	
	private static Set<String> initializeAllowedAlgos(){
		Set<String> result = new HashSet<String>();
		result.add(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		
		return result;
	}
	
	/**
	 * A set of names to validate, if the given signed document was signed by one of the names in the trusted names (else throw exception).
	 */
	private Set<String> trustedNames;

	/**
	 * Supplies the empty DOM document that signSAMLToken marshals into.
	 */
	private DocumentBuilder builder;

	/**
	 * Passed to certificateValidator.validate; the no-argument constructor leaves it true.
	 */
	private boolean checkOcsp = true;

	private static CertificateFactory cf = null;

	static {
		// If no X.509 factory is available the class fails to initialise instead of leaving cf
		// null.
		try {
			cf = CertificateFactory.getInstance(X_509);
		} catch (CertificateException e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the root certificates to check against the signature validation process
	 * 
	 * @param aRootCertificateCollection
	 *            A collection of {@link X509Certificate}
	 */
	public void setRootCerts(Collection<X509Certificate> aRootCertificateCollection) {
		rootCerts = aRootCertificateCollection;
	}

	public void setSigningCredential(Credential signingCredential) {
		this.signingCredential = signingCredential;
	}

	public void setTrustedNames(Set<String> trustedNames) {
		this.trustedNames = trustedNames;
	}

	public SignatureHelper() {
		this(true);
	}

	public SignatureHelper(boolean checkOcsp) {
		try {
			// On ParserConfigurationException the error is only logged and builder stays null;
			// signSAMLToken uses it for marshalling.
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOGGER.error(e.getMessage(), e);
		}
		this.checkOcsp = checkOcsp;
		certificateValidator = new LTCertificateValidator();
	}

	/**
	 * Attaches a new RSA-SHA256 signature with exclusive canonicalisation to the token, marshals
	 * it, then computes the signature value; the same token is mutated and returned.
	 */
	public <T extends SignableSAMLObject> T signSAMLToken(T samlToken) throws org.opensaml.xml.security.SecurityException, MarshallingException, SignatureException {

		LOGGER.debug("Generate signature");

		Signature signature = (Signature) Configuration.getBuilderFactory().getBuilder(Signature.DEFAULT_ELEMENT_NAME).buildObject(Signature.DEFAULT_ELEMENT_NAME);

		// http://www.w3.org/2001/04/xmldsig-more#rsa-sha256
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);

		/* X509Certificates */
		X509KeyInfoGeneratorFactory kiFactory = new X509KeyInfoGeneratorFactory();
		// Puts the credential's whole certificate chain into KeyInfo, which validateSignature
		// later reads back to build the certificate path.
		kiFactory.setEmitEntityCertificateChain(true);

		KeyInfo keyInfo = kiFactory.newInstance().generate(signingCredential);
		signature.setKeyInfo(keyInfo);
		/* /X509Certificates */

		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		signature.setSigningCredential(signingCredential);

		samlToken.setSignature(signature);
		LOGGER.debug("Marshall samlToken ");

		// Marshalling must come before Signer.signObject, because the signature is computed over
		// the DOM that marshalling creates.
		Configuration.getMarshallerFactory().getMarshaller(samlToken).marshall(samlToken, builder.newDocument());

		LOGGER.debug("Signing samlToken");
		Signer.signObject(signature);
		LOGGER.debug("SamlToken signed");

		return samlToken;
	}

	public SAMLObject validateSignature(SignableSAMLObject samlToken, boolean validateTrustedName) throws SignatureValidationException {
		LOGGER.debug("Validating the signature");
		String msg = null;
		try {
			SAMLSignatureProfileValidator signatureProfileValidator = new SAMLSignatureProfileValidator();
			Signature signature = samlToken.getSignature();

			if (signature == null) {
				String msg1 = "No Signature in Token";
				LOGGER.warn(msg1);
				throw new SignatureValidationException(msg1);
			}

			// Checks conformance to the SAML signature profile; a failure throws
			// ValidationException, converted in the catch at the end.
			signatureProfileValidator.validate(signature);

			// Null names switch off the subject-name check, because getTrustEngine then passes no
			// name evaluator.
			Set<String> names = null;

			if (validateTrustedName) {
				names = trustedNames;
				LOGGER.debug("Trusted Name : " + trustedNames);
			}

			// Rejects any algorithm outside allowedAlgos before trust evaluation, e.g. a token
			// signed with RSA-SHA1 fails here with that algorithm URI in the message.
			validateSignatureAlgorithm(signature);
			
			/**
			 * Trust Verification
			 */
			PKIXSignatureTrustEngine trustEngine = getTrustEngine(rootCerts, names);
			CriteriaSet criteriaSet = new CriteriaSet();

			criteriaSet.add(new KeyInfoCriteria(samlToken.getSignature().getKeyInfo()));
			criteriaSet.add(new MetadataCriteria(IDPSSODescriptor.DEFAULT_ELEMENT_NAME, SAMLConstants.SAML20P_NS));
			criteriaSet.add(new UsageCriteria(UsageType.SIGNING));
			criteriaSet.add(new KeyAlgorithmCriteria(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256));

			boolean valid = false;

			try {
				valid = trustEngine.validate(samlToken.getSignature(), criteriaSet);
			} catch (org.opensaml.xml.security.SecurityException e) {
				e.printStackTrace();
			}

			if (!valid) {
				LOGGER.debug("SAML token signature: " + XMLHelper.prettyPrintXML(samlToken.getSignature().getDOM()));
				LOGGER.debug("SAML token sign algo: " + samlToken.getSignature().getSignatureAlgorithm());
				LOGGER.warn("Signature, trusted names or certificate validation failed");
				throw new SignatureValidationException("Signature or certificate validation failed (PKIXSignatureTrustEngine returned false)");
			}

			/**
			 * Now that we know that the signature is trusted, let's check the revocation status
			 */
			CertPath certPath;
			try {
				// The path uses the certificates embedded in KeyInfo, in the order KeyInfo lists
				// them.
				List<X509Certificate> certsJava = KeyInfoHelper.getCertificates(samlToken.getSignature().getKeyInfo());
				certPath = cf.generateCertPath(certsJava);
			} catch (Exception e) {
				throw new SignatureValidationException("OCSP CertificationPath failed: " + e.getMessage(), e);
			}
			if (certificateValidator != null) {
				// Passes the checkOcsp flag through; an invalid result is rethrown with the
				// validator's message and cause.
				CertificateValidator.ValidationResult vr = certificateValidator.validate(certPath, checkOcsp);
				if (!vr.isValid()) {
					throw new SignatureValidationException(vr.getMessage(), vr.getException());
				}
			}
			LOGGER.debug("SAML token is valid");
			return samlToken;
		} catch (ValidationException e) {
			LOGGER.warn(msg = "ValidationException thrown. Message : " + e.getMessage());
			throw new SignatureValidationException(msg, e);
		} catch (SecurityException se) {
			LOGGER.warn(msg = "SecurityException thrown while encrypting assertion. Message : " + se.getMessage(), se);
			throw new SignatureValidationException(msg, se);
		}
	}

	/**
	 * Throws SignatureValidationException without a throws clause, so that exception type is
	 * unchecked.
	 */
	private static void validateSignatureAlgorithm(Signature signature) {
		if (signature == null) {
			throw new SignatureValidationException("Signature is null");
		}
		if (signature.getSignatureAlgorithm()==null) {
			throw new SignatureValidationException("SignatureAlgorithm is null");
		}
		if (!allowedAlgos.contains(signature.getSignatureAlgorithm())) {
			throw new SignatureValidationException(signature.getSignatureAlgorithm() + " not found in the allowed algorithms set");
		}		
	}

	/**
	 * Built anew on each call, so changes to rootCerts or trustedNames apply to the next
	 * validation.
	 */
	private PKIXSignatureTrustEngine getTrustEngine(Collection<X509Certificate> certs, Set<String> trustedNames) {

		// Wraps the root certificates as the only validation-information entry, with no CRLs and a
		// depth argument of -1.
		BasicPKIXValidationInformation information = new BasicPKIXValidationInformation(certs, null, -1);
		List<PKIXValidationInformation> infoList = new ArrayList<PKIXValidationInformation>();
		infoList.add(information);
		StaticPKIXValidationInformationResolver resolver = new StaticPKIXValidationInformationResolver(infoList, trustedNames);

		// A name evaluator is passed only when trustedNames is non-null; e.g.
		// validateSignature(token, false) passes null names and therefore no evaluator.
		return new PKIXSignatureTrustEngine(resolver, SecurityHelper.buildBasicInlineKeyInfoResolver(), new CertPathPKIXTrustEvaluator(), (trustedNames != null ? new BasicX509CredentialNameEvaluator()
				: null));
	}

	/**
	 * Retrieves the X509 Certificate from a signed SAML
	 * 
	 * @param samlToken
	 *            The SAMLObject to check.
	 * @return The {@link X509Certificate} referenced in the SAML.
	 * @throws CertificateException
	 *             if any problem occurs
	 */
	public X509Certificate getCertFromSignedSAML(SignableSAMLObject samlToken) throws CertificateException {
		LOGGER.debug("Retrieving the certificate from the Signed SAML");
		org.opensaml.xml.signature.X509Certificate xcert;
		try {
			// Takes the first certificate of the first X509Data; a missing signature or KeyInfo or
			// an empty list raises an exception rethrown as CertificateException.
			xcert = samlToken.getSignature().getKeyInfo().getX509Datas().get(0).getX509Certificates().get(0);
		} catch (Exception e) {
			throw new CertificateException("Certificate or signature not available in SAMLObject: " + e.getMessage(), e);
		}

		String certPEM = xcert.getValue();
		LOGGER.debug("Got the certificate");
		LOGGER.debug("Certificate found : " + certPEM);

		// reading certificate from certStream
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(certPEM));
		X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);

		LOGGER.debug("Certificate DN : " + cert.getSubjectDN());
		LOGGER.debug("DNFromCA : " + cert.getIssuerDN().getName());

		return cert;

	}

}
