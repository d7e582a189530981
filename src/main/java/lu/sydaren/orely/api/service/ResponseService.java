package lu.sydaren.orely.api.service;

import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import lu.sydaren.orely.api.cryptotools.signature.SignatureHelper;
import lu.sydaren.orely.api.cryptotools.signature.SignatureValidationException;
import lu.sydaren.orely.api.exceptions.InvalidSAMLException;
import lu.sydaren.orely.api.exceptions.InvalidValueException;
import lu.sydaren.orely.api.exceptions.ResponseException;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.saml.SAMLProcessor;
import lu.sydaren.orely.api.saml.auth.CustomRequestedAttribute;
import lu.sydaren.orely.api.saml.auth.CustomResponseAttribute;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsParametersUtil;
import lu.sydaren.orely.api.service.builder.ResultBuilder;
import lu.sydaren.orely.api.utils.ApiUtils;
import lu.sydaren.orely.api.validation.ValidationHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.Artifact;
import org.opensaml.saml2.core.ArtifactResolve;
import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.validation.ValidationException;

/**
 * Parses SAML responses delivered base64-encoded or inside a SOAP artifact response, builds signed
 * ArtifactResolve messages, and parses incoming ArtifactResolve messages. Signature checks always
 * come before any content is read.
 */
public class ResponseService {

	private static final Logger LOGGER = Logger.getLogger(ResponseService.class);

	private final SAMLProcessor samlProcessor;
	private final SignatureHelper signatureHelper;

	/**
	 * <p>Constructor for ResponseService.</p>
	 *
	 * @param credential a {@link lu.sydaren.orely.api.saml.SAMLCredential} object.
	 * @param enableOCSP a boolean.
	 */
	public ResponseService(final SAMLCredential credential, final boolean enableOCSP) {
		// The signature helper and the SAML processor always share the same OCSP setting.
		this.signatureHelper = new SignatureHelper(enableOCSP);
		this.samlProcessor = new SAMLProcessor(enableOCSP, credential.getCredential(), credential.getRootCerts());
	}

	/**
	 * Parses the base64 encoded response and retrieves the results
	 *
	 * @param saml
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.ResponseException
	 */
	public SAMLResult parseResponse(final String saml) throws ResponseException {
		// The response is turned into a result only after extractResults has verified its
		// signature.
		return extractResults(this.parseResponseInternal(saml));
	}

	/**
	 * Parses the response into an {@link Response} object
	 *
	 * @param saml
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.ResponseException
	 */
	private Response parseResponseInternal(final String saml) throws ResponseException {
		// Any failure while decoding or unmarshalling, including malformed base64, is wrapped in a
		// ResponseException.
		try {
			// Decode from Base 64
			byte[] decodedMarshalledRequest = Base64.decode(saml);

			// The whole decoded response, which may include user data, is written to the log only
			// at debug level.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("SAMLResponse: " + new String(decodedMarshalledRequest, "utf-8"));
			}
			// The bytes are turned into text as UTF-8 before unmarshalling.
			return ApiUtils.unmarshallXMLObject(Response.class, new String(decodedMarshalledRequest, "utf-8"));
		} catch (Exception e) {
			LOGGER.error("The response couldn't be converted: " + e.getMessage(), e);
			throw new ResponseException("The response couldn't be converted: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses a SOAP envelope and retrieves the results.
	 *
	 * @param soap
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.ResponseException
	 */
	public SAMLResult parseResponseSOAP(final String soap) throws ResponseException {

		try {
			return extractResults(this.parseResponseSOAPInternal(soap));
		} catch (final InvalidSAMLException ex) {
			throw new ResponseException("Invalid SAML", ex);
		}
	}

	/**
	 * Parses a SOAP envelope and retrieves the contained SAML response.
	 *
	 * @param soap
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.InvalidSAMLException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Response parseResponseSOAPInternal(final String soap) throws InvalidSAMLException, ResponseException {

		Envelope env = ApiUtils.unmarshallXMLObject(Envelope.class, soap);

		if (env == null) {
			throw new InvalidSAMLException("SOAP 1.1 envelope is missing");
		}

		if (env.getBody() == null) {
			throw new InvalidSAMLException("SOAP 1.1 body is missing");
		}

		if (env.getBody().getOrderedChildren() == null) {
			throw new InvalidSAMLException("SOAP 1.1 body is empty");
		}

		// Exactly one body child is accepted, so extra or missing elements are rejected rather
		// than ignored.
		if (env.getBody().getOrderedChildren().size() != 1) {
			throw new InvalidSAMLException("SOAP 1.1 doesn't contains the expected(1) number of child elements: "
					+ env.getBody().getOrderedChildren().size());
		}

		if (!(env.getBody().getOrderedChildren().get(0) instanceof ArtifactResponse)) {
			throw new InvalidSAMLException("SOAP 1.1 doesn't contains the expected child element type(ASML Response): "
					+ env.getBody().getOrderedChildren().get(0).getClass());
		}

		LOGGER.debug("Retrieving artifact response from SOAP message");
		final ArtifactResponse response = (ArtifactResponse) env.getBody().getOrderedChildren().get(0);

		// Retrieve contained response
		Response samlResponse = null;
		// An artifact response with no embedded message is a failure. Its status is logged first
		// so the cause can still be traced.
		if ((samlResponse = (Response) response.getMessage()) == null) {

			// The nested status code is logged when present because it carries the specific
			// reason. Otherwise the top-level code is logged.
			if (response.getStatus().getStatusCode() != null) {
				if (response.getStatus().getStatusCode().getStatusCode() != null) {
					LOGGER.warn("Artifact response status: " + response.getStatus().getStatusCode().getStatusCode().getValue());
				} else {
					LOGGER.warn("Artifact response status: " + response.getStatus().getStatusCode().getValue());
				}
			}
			throw new ResponseException("SAML response could not be found in artifact response");
		}
		return samlResponse;
	}

	/**
	 * <p>generateUID.</p>
	 *
	 * @param idPrefix a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	public String generateUID(final String idPrefix) {
		return ApiUtils.generateUID(idPrefix);
	}

	/**
	 * Creates a SOAP envelope containing a signed artifact resolve message into
	 * a SOAP envelope.
	 *
	 * @param artifactID the artifact id
	 * @param destination the destination
	 * @param uid the uid to use for creating unique ID
	 * @param samlIssuer the issuer
	 * @return SOAP envelope as String.
	 * @throws lu.sydaren.orely.api.exceptions.ResponseException If signing or marshalling the message fails
	 */
	public String createArtifactResolveSOAPMessage(final String artifactID, final String destination, final String uid, final URL samlIssuer) throws ResponseException {

		try {
			// Creating a SOAP envelope containing the ArtifactResolve
			LOGGER.debug("Creating signed artifact resolve SOAP message");
			// The resolve is signed before it is wrapped, so the signature covers only the
			// ArtifactResolve and not the SOAP envelope.
			ArtifactResolve resolve = this.createSignedArtifactResolve(artifactID, destination, uid, samlIssuer);
			Envelope envelope = ApiUtils.buildSOAP11Envelope(resolve);
			byte[] soap = ApiUtils.marshallSOAPEnvelope(envelope);
			LOGGER.debug("Message created");
			return new String(soap);
		} catch (SignatureException ex) {
			throw new ResponseException("The message couldn't be signed", ex);
		} catch (org.opensaml.xml.security.SecurityException ex) {
			throw new ResponseException("SecurityException occurred", ex);
		} catch (MarshallingException ex) {
			throw new ResponseException("The message couldn't be marshalled", ex);
		}

	}

	/**
	 * <p>createSignedArtifactResolve.</p>
	 *
	 * @param artifactID the artifact id.
	 * @param destination the destination
	 * @param uid the uid to use for creating unique ID
	 * @param samlIssuer the issuer
	 * @return signed ArtifactResolve
	 * @throws org.opensaml.xml.io.MarshallingException if any.
	 * @throws org.opensaml.xml.signature.SignatureException if any.
	 * @throws org.opensaml.xml.security.SecurityException if any.
	 */
	private ArtifactResolve createSignedArtifactResolve(final String artifactID, final String destination, final String uid, final URL samlIssuer) throws MarshallingException, SignatureException, org.opensaml.xml.security.SecurityException {
		// The issuer URL goes into the tId parameter, which becomes the Issuer, and uid becomes
		// the message ID. The order differs from this method's own parameters.
		ArtifactResolve resolve = createArtifactResolve(artifactID, destination, samlIssuer.toString(), uid);

		// Sign artifact resolve
		resolve = this.samlProcessor.sign(resolve);

		return resolve;
	}

	/**
	 * <p>createArtifactResolve.</p>
	 *
	 * @param artifactID a {@link java.lang.String} object.
	 * @param destination a {@link java.lang.String} object.
	 * @param tId a {@link java.lang.String} object.
	 * @param id a {@link java.lang.String} object.
	 * @return a {@link org.opensaml.saml2.core.ArtifactResolve} object.
	 */
	private static ArtifactResolve createArtifactResolve(final String artifactID, final String destination, final String tId, final String id) {

		ArtifactResolve xml = SAMLElementFactory.generateArtifactResolve();

		Artifact artifact = SAMLElementFactory.generateArtifact();
		artifact.setArtifact(artifactID);
		xml.setArtifact(artifact);
		xml.setDestination(destination);
		// The issue instant is the local time at creation.
		xml.setIssueInstant(new DateTime());
		xml.setIssuer(ApiUtils.buildIssuer(tId));
		xml.setID(id);

		return xml;
	}

	/**
	 * Parses a SOAP envelope with artifact resolve and retrieves the data.
	 *
	 * @param soap
	 * @return
	 */
	public SAMLResult parseArtifactResolveSOAP(final String soap) throws ResponseException {
		try {
			return this.parseArtifactResolveSOAPInternal(soap);
		} catch (InvalidSAMLException e) {
			throw new ResponseException("Invalid SAML", e);
		} catch (ValidationException e) {
			throw new ResponseException("Validation failed", e);
		} catch (SignatureValidationException e) {
			throw new ResponseException("Invalid signature", e);
		}
	}

	/**
	 * <p>parseArtifactResolveSOAPInternal.</p>
	 *
	 * @param soap a {@link java.lang.String} object.
	 * @return a
	 * {@link SAMLResult}
	 * object.
	 * @throws lu.sydaren.orely.api.exceptions.InvalidSAMLException if the SOAP content is invalid.
	 * @throws org.opensaml.xml.validation.ValidationException if validation fails.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SAMLResult parseArtifactResolveSOAPInternal(final String soap) throws InvalidSAMLException, ValidationException {

		// Checks run in this order: envelope structure, issuer format, non-blank ID, signature,
		// signer certificate, then field validation. Only a message that passes all of them yields
		// a result.
		Envelope env = ApiUtils.unmarshallXMLObject(Envelope.class, soap);

		if (env == null) {
			throw new InvalidSAMLException("SOAP 1.1 is invalid: envelop element is missing");
		}

		if (env.getBody() == null) {
			throw new InvalidSAMLException("SOAP 1.1 is invalid: body element is missing");
		}

		if ((env.getBody().getOrderedChildren() == null) || (env.getBody().getOrderedChildren().size() != 1)) {
			throw new InvalidSAMLException("SOAP 1.1 body doesn't contains the expected content");
		}

		if (!(env.getBody().getOrderedChildren().get(0) instanceof ArtifactResolve)) {
			throw new InvalidSAMLException("SOAP 1.1 body doesn't contains the expected content");
		}

		// Retrieve contained artifact
		final ArtifactResolve art = (ArtifactResolve) env.getBody().getOrderedChildren().get(0);

		// Validates issuer element format
		try {
			// The issuer format is checked before the signature, so a badly formed issuer is
			// rejected without any cryptographic work.
			ValidationHelper.validateIssuer(art.getIssuer());
		} catch (final InvalidValueException ex) {
			throw new ValidationException(ex);
		}

		// ID must not be blank
		if (StringUtils.isBlank(art.getID())) {
			throw new InvalidSAMLException("Artifact ID attribute is null");
		}

		// Verify signature
		this.samlProcessor.validateSignature(art);


		X509Certificate cert = null;
		try {
			// The certificate is read from the verified signature. A missing certificate rejects
			// the request.
			cert = this.signatureHelper.getCertFromSignedSAML(art);
			if (cert == null) {
				throw new InvalidSAMLException("Invalid SP authorization: certificate is null");
			}

		} catch (CertificateException ex) {
			throw new InvalidSAMLException("Unable to retrieve certificate from SAML", ex);
		}

		// Validate content
		try {

			ValidationHelper.validateId(art.getID());
			ValidationHelper.validateIssueInstant(art.getIssueInstant());
			ValidationHelper.validateVersion(art.getVersion());
			ValidationHelper.validateDestination(art.getDestination());
		} catch (final Exception ex) {
			throw new ValidationException(ex);
		}

		if ((art.getIssuer() == null) || StringUtils.isBlank(art.getIssuer().getValue())) {
			throw new InvalidSAMLException("Issuer is missing");
		}

		if ((art.getArtifact() == null) || (art.getArtifact().getArtifact() == null)) {
			throw new InvalidSAMLException("Artifact value is null");
		}

		// Only the status, issue instant, ID and artifact value are filled in. All other result
		// fields stay null.
		return new SAMLResult(null, null, ResponseStatus.OK, art.getIssueInstant(), art.getID(), null, art.getArtifact().getArtifact(), null, null);
	}

	/**
	 * Parses the {@link Response} and
	 * returns the {@link SAMLResult}
	 *
	 * @param response
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.ResponseException
	 */
	private SAMLResult extractResults(final Response response) throws ResponseException {
		// Any exception other than InvalidValueException surfaces as a generic "couldn't be
		// converted" ResponseException.
		try {

			// Verify signature
			this.samlProcessor.validateSignature(response);

			// Decrypt the assertions if they are encrypted
			Response decryptedResponse = response;
			// The signature was verified on the response as received, before decryption.
			// Decryption runs only when encrypted assertions are present, which
			// parseResponseToBuilder requires.
			if ((response.getEncryptedAssertions() != null) && (response.getEncryptedAssertions().size() > 0)) {
				decryptedResponse = this.samlProcessor.decrypt(response);

				if (LOGGER.isDebugEnabled()) {
					// Decrypted assertion content reaches the log only at debug level.
					LOGGER.debug("SAML response with decrypted assertions: " + new String(this.samlProcessor.marshal(decryptedResponse), "utf-8"));
				}
			}

			// check result states
			final ResultBuilder resultBuilder = parseResponseToBuilder(decryptedResponse);

			final SAMLResult result;
			// Attributes are extracted only for a plain Success. A Success that carries any
			// secondary code does not equal OK and is built as a failed response.
			if (ResponseStatus.OK.equals(resultBuilder.getStatus())) {
				// extract certificate, DSS payload and returned attributes
				for (final CustomResponseAttribute attr : resultBuilder.getResponseAttributes()) {
					// If the certificate attribute appears more than once, the last occurrence
					// wins.
					if (CustomRequestedAttribute.FULL_CERTIFICATE_KEY.equals(attr.getName())) {
						final String x509 = attr.getValue() == null ? null : attr.getValue().toString();
						resultBuilder.setUserCertificate(x509);
					}
					if (CustomRequestedAttribute.DSS_SIGNATURE_REQUEST_KEY.equals(attr.getName())) {
						final String payload = attr.getValue() == null ? null : attr.getValue().toString();
						// The DSS payload is stored as its UTF-8 bytes.
						resultBuilder.setDssPayload(payload != null ? payload.getBytes("utf-8") : null);
					}
					// Every attribute is compared against all configured extension parameters by
					// the shared prefix plus the parameter's SAML name.
					for (ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter param : ExtensionsParametersUtil.getAllExtensionsParameters()) {
						if (("urn:sydaren:names:tc:SAML:2.0:attribute:" + param.getSAMLName()).equals(attr.getName())) {
							resultBuilder.addReturnedAttribute(param.getSAMLName(), attr.getValue() == null ? null : attr.getValue().toString());
						}
					}
				}

				result = resultBuilder.build();
			} else {
				result = resultBuilder.buildFailedResponse();
			}

			LOGGER.debug("Response built");
			return result;
		} catch (final InvalidValueException e) {
			LOGGER.error("The response contains invalid values: " + e.getMessage(), e);
			throw new ResponseException("The response contains invalid values: " + e.getMessage(), e);
		} catch (final Exception e) {
			LOGGER.error("The response couldn't be converted: " + e.getMessage(), e);
			throw new ResponseException("The response couldn't be converted: " + e.getMessage(), e);
		}
	}

	/**
	 * Parse the given XML response into a {@link ResultBuilder}
	 *
	 * @param response
	 * @return
	 * @throws lu.sydaren.orely.api.exceptions.InvalidValueException
	 */
	private ResultBuilder parseResponseToBuilder(final Response response) throws InvalidValueException {
		// This guard ensures no encrypted assertion is silently skipped.
		if ((response.getEncryptedAssertions() != null) && (response.getEncryptedAssertions().size() > 0)) {
			throw new InvalidValueException("The given response is not decrypted! Please decrypt first");
		}

		// parse the objects
		LOGGER.debug("Converting the Response to a SAML Result");
		final ResultBuilder resultBuilder = new ResultBuilder();
		// The instant and respondingToId set here are overwritten by assertion values when an
		// assertion supplies them.
		resultBuilder.setId(response.getID()).setVersion(response.getVersion()).setInstant(response.getIssueInstant()).setDestination(response.getDestination()).setRespondingToId(
				response.getInResponseTo());

		final Status status = response.getStatus();
		if (status.getStatusCode() != null) {
			String primaryStatus = status.getStatusCode().getValue();
			String secondaryStatus = status.getStatusCode().getStatusCode() != null ? status.getStatusCode().getStatusCode().getValue() : null;
			String message = status.getStatusMessage() != null ? status.getStatusMessage().getMessage() : null;
			String detail = null;
			// Only the first detail element is used, and only when it is a plain string. Any other
			// detail type leaves detail null.
			if (status.getStatusDetail() != null && status.getStatusDetail().getUnknownXMLObjects() != null && status.getStatusDetail().getUnknownXMLObjects().size() > 0) {
				XMLObject statusDetail = status.getStatusDetail().getUnknownXMLObjects().get(0);
				if (statusDetail instanceof XSString) {
					detail = ((XSString) statusDetail).getValue();
				}
			}
			// Every status code from the remote side becomes a custom status, even one matching a
			// predefined constant. The secondary code may be null.
			resultBuilder.setStatus(ResponseStatus.createCustomResponseStatus(primaryStatus, secondaryStatus, message, detail));
		} else {
			// no status code: treat as an internal error instead of
			// throwing an exception
			resultBuilder.setStatus(ResponseStatus.RESPONDER_INTERNAL_ERROR);
		}

		// Assertions are read after the status so their values take precedence over the
		// Response-level ones.
		this.readAssertionsFromResponse(response, resultBuilder);
		return resultBuilder;
	}

	/**
	 * Read the first assertion and put the found data in the given resultBuilder
	 *
	 * @param response
	 * @param resultBuilder
	 */
	private void readAssertionsFromResponse(final Response response, final ResultBuilder resultBuilder) {
		// With no assertions, the builder keeps only the Response-level fields.
		if (response == null || response.getAssertions() == null || response.getAssertions().size() == 0) {
			return;
		}

		// Only the first assertion is read. Any further assertions are ignored.
		final Assertion assertion = response.getAssertions().get(0);
		if (assertion.getSubject() != null) {
			if (assertion.getSubject().getNameID() != null) {
				resultBuilder.setDistinguishedName(assertion.getSubject().getNameID().getValue());
			}
			if ((assertion.getSubject().getSubjectConfirmations() != null) && (assertion.getSubject().getSubjectConfirmations().size() > 0)) {
				// Only the first subject confirmation is used.
				final SubjectConfirmation subjectConfirmation = assertion.getSubject().getSubjectConfirmations().get(0);
				if (subjectConfirmation.getSubjectConfirmationData() != null) {
					resultBuilder.setNotOnOrAfter(subjectConfirmation.getSubjectConfirmationData().getNotOnOrAfter());
					resultBuilder.setRespondingToId(subjectConfirmation.getSubjectConfirmationData().getInResponseTo());
				}
			}
		}
		if ((assertion.getAuthnStatements() != null) && (assertion.getAuthnStatements().size() > 0)) {
			final AuthnStatement statement = assertion.getAuthnStatements().get(0);
			// The authentication instant replaces the Response issue instant.
			resultBuilder.setInstant(statement.getAuthnInstant());
		}
		if ((assertion.getAttributeStatements() != null) && (assertion.getAttributeStatements().size() > 0)) {
			// Only the first attribute statement is read.
			final AttributeStatement statement = assertion.getAttributeStatements().get(0);

			if (statement.getAttributes() != null) {
				for (final Attribute attribute : statement.getAttributes()) {
					String value = null;
					// Only the first value is kept, and only if it is a string. Otherwise the
					// attribute is still added, with a null value.
					if ((attribute.getAttributeValues() != null) && (attribute.getAttributeValues().size() > 0) && (attribute.getAttributeValues().get(0) instanceof XSString)) {
						value = ((XSString) attribute.getAttributeValues().get(0)).getValue();
					}
					resultBuilder.addResponseAttribute(attribute.getName(), value);
				}
			}
		}
	}
}
