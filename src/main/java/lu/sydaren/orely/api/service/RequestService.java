/*
 * Builds, signs and serialises a SAML 2.0 AuthnRequest for the HTTP-POST binding from a
 * RequestParameters instance. The constructors fix the service provider credential, issuer, ID
 * prefix and both base URLs. They also create one SAMLProcessor from the credential's key and root
 * certificates, with OCSP enabled unless switched off. Each public createRequest call reaches the
 * private overload, which fills a RequestBuilder, adds requested attributes for the certificate
 * and the DSS payload, builds the request and has the processor sign and marshal it. The result
 * comes back as Base64 or as a UTF-8 string, and failures surface as RequestException.
 */
package lu.sydaren.orely.api.service;

import java.net.URL;
import java.util.Map.Entry;

import lu.sydaren.orely.api.exceptions.RequestException;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.saml.SAMLProcessor;
import lu.sydaren.orely.api.saml.auth.CustomRequestedAttribute;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsParametersUtil;
import lu.sydaren.orely.api.service.builder.RequestBuilder;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.util.Base64;

public class RequestService {

	private static final Logger LOGGER = Logger.getLogger(RequestService.class);

	private final SAMLProcessor samlProcessor;
	private final SAMLCredential credential;
	private final String idPrefix;
	private final URL samlIssuer;
	private final URL ltServiceBaseURL;
	private final URL spServiceBaseURL;

	public RequestService(SAMLCredential credential, URL ltServiceBaseURL, URL spServiceBaseURL, URL samlIssuer) {
		// OCSP checking defaults to enabled.
		this(credential, ltServiceBaseURL, spServiceBaseURL, samlIssuer, true);
	}

	public RequestService(SAMLCredential credential, URL ltServiceBaseURL, URL spServiceBaseURL, URL samlIssuer,
			boolean enableOCSP) {
		// Passes a null ID prefix on to ApiUtils.generateUID.
		this(credential, ltServiceBaseURL, spServiceBaseURL, samlIssuer, null, enableOCSP);
	}

	public RequestService(SAMLCredential credential, URL ltServiceBaseURL, URL spServiceBaseURL, URL samlIssuer,
			String idPrefix, boolean enableOCSP) {
		this.samlIssuer = samlIssuer;
		this.idPrefix = idPrefix;
		this.ltServiceBaseURL = ltServiceBaseURL;
		this.spServiceBaseURL = spServiceBaseURL;
		this.credential = credential;

		// The credential is read at construction, so a null credential fails here with a
		// NullPointerException rather than during request creation.
		this.samlProcessor = new SAMLProcessor(enableOCSP, credential.getCredential(), credential.getRootCerts());
	}

	public String createRequest(RequestParameters parameters) throws RequestException {
		// Output defaults to Base64.
		return createRequest(parameters, true);
	}

	public String createRequest(RequestParameters parameters, boolean base64Encoded) throws RequestException {
		// The public methods always use the configured LT service URL as destination and the SP
		// service URL as assertion consumer.
		return createRequest(parameters, base64Encoded, ltServiceBaseURL, spServiceBaseURL);
	}

	private String generateUID() {
		// Each call yields a fresh ID, which becomes the AuthnRequest ID attribute.
		return ApiUtils.generateUID(this.idPrefix);
	}

	/**
	 * Http-Post AuthnRequest generation
	 */
	private String createRequest(RequestParameters parameters, boolean base64Encoded, URL destination,
			URL assertionConsumer) throws RequestException {

		CertificateRequest certificateRequest = parameters.getCertificateRequest();
		String subjectId = parameters.getSubjectId();
		SSOParameters ssoRequestAttributes = parameters.getSsoRequest();
		SAMLVersion version = SAMLVersion.VERSION_20;
		// A null consumer URL is passed on as null; destination has no such check, so a null
		// destination throws NullPointerException below, and the generic catch turns it into a
		// RequestException.
		String assertionConsumerURL = assertionConsumer != null ? assertionConsumer.toString() : null;
		byte[] payload = parameters.getDssPayload();

		// Logging the request type and attributes
		LOGGER.info("Create Request using " + parameters.toString() + ", base 64 encoded: " + base64Encoded);

		try {
			// The string is only assembled when debug is on, so the loop over extension parameters
			// is skipped otherwise.
			if (LOGGER.isDebugEnabled()) {
				StringBuilder extensionParametersStr = new StringBuilder();
				for (Entry<ExtensionsParameter, String> extensionsParameterEntry : parameters.getExtensionParameters().entrySet()) {
					extensionParametersStr.append(", " + extensionsParameterEntry.getKey().getSAMLName() + "=" +
							extensionsParameterEntry.getValue());
				}
				LOGGER.debug("Creating request with the following parameters: [serviceProvider: " + this.credential +
						", destination: " + destination + ", callBackURL: " + assertionConsumerURL + ", certificateRequest: " + certificateRequest + ", "
						+ "ssoRequestAttributes: " + ssoRequestAttributes + extensionParametersStr.toString() + "]");
			}
			// Use SSO FORBID by default
			if (ssoRequestAttributes == null) {
				ssoRequestAttributes = SSOParameters.FORBID;
			}

			String id = generateUID();

			RequestBuilder requestBuilder = new RequestBuilder();
			// The issue instant comes from the current clock, and the issuer is left null when no
			// issuer URL was configured.
			requestBuilder.setId(id).setVersion(version).setIssueInstant(DateTime.now())
					.setDestination(destination.toString())
					.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI)
					.setAssertionConsumerServiceURL(assertionConsumerURL)
					.setProviderName(this.credential.getProviderName()).setSso(ssoRequestAttributes)
					.setIssuer(this.samlIssuer != null ? this.samlIssuer.toString() : null).setSubjectId(subjectId);

			for (Entry<ExtensionsParameter, String> param : parameters.getExtensionParameters().entrySet()) {
				// The map comes live from getExtensionParameters and may hold entries that skipped
				// the setter's check; such entries are logged and skipped, not rejected.
				if(!ExtensionsParametersUtil.IN.equals(param.getKey().getInOut()) && !ExtensionsParametersUtil.IN_OUT.equals(param.getKey().getInOut())){
					LOGGER.warn("Ignore unauthorized parameter " + param.getKey().getSAMLName() + ", IN_OUT: " + param.getKey().getInOut());
					continue;
				}
				requestBuilder.setExtensionsParameter(param.getKey().getSAMLName(), param.getValue());
			}
			
			// Set attributes if needed
			if (certificateRequest == CertificateRequest.REQUIRED) {
				// REQUIRED marks the full-certificate attribute as required and OPTIONAL as not
				// required; NONE and null add no attribute.
				requestBuilder.addRequestedAttribute(CustomRequestedAttribute.FULL_CERTIFICATE_KEY, true, null);
			} else if (certificateRequest == CertificateRequest.OPTIONAL) {
				requestBuilder.addRequestedAttribute(CustomRequestedAttribute.FULL_CERTIFICATE_KEY, false, null);
			}

			// An empty payload is treated like none. The bytes are decoded as UTF-8, the charset
			// in which a response returns the payload.
			if (payload != null && payload.length > 0) {
				// The DSS request attribute is always flagged as required.
				requestBuilder.addRequestedAttribute(CustomRequestedAttribute.DSS_SIGNATURE_REQUEST_KEY, true,
						new String(payload, "utf-8"));
			}

			/*
			 * Add extensions after the requested attributes
			 */
			requestBuilder.addExtensions(true);

			AuthnRequest samlRequest = requestBuilder.build();

			/*
			 * Sign then marshal SAML request
			 */
			LOGGER.debug("Signing and marshalling SAML request");
			// The signed object is the one that gets marshalled, so the serialised bytes carry the
			// signature.
			AuthnRequest signedSamlRequest = this.samlProcessor.sign(samlRequest);
			byte[] requestBytes = this.samlProcessor.marshal(signedSamlRequest);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Marshalled the SAML object: ");
				// Line breaks are stripped so the XML appears as a single log line.
				LOGGER.debug(new String(requestBytes, "utf-8").replace("\r", "").replace("\n", ""));
			}
			LOGGER.debug("SAML request created");

			if (base64Encoded) {
				// The HTTP-POST binding carries the message Base64-encoded; the other branch
				// returns the raw XML decoded as UTF-8.
				return Base64.encodeBytes(requestBytes);
			} else {
				return new String(requestBytes, "utf-8");
			}
		} catch (SecurityException e) {
			throw new RequestException("SecurityException occurred: " + e.getMessage());
		} catch (MarshallingException e) {
			throw new RequestException("The request couldn't be marshalled/serialized: " + e.getMessage());
		} catch (SignatureException e) {
			throw new RequestException("The request couldn't be signed: " + e.getMessage());
		} catch (Exception e) {
			// Only this branch logs the stack trace; it also catches the charset exception
			// declared by the UTF-8 conversions and any runtime exception.
			LOGGER.error("Error creating the request: " + e.getMessage(), e);
			throw new RequestException("Error creating the request: " + e.getMessage());
		}
	}
}
