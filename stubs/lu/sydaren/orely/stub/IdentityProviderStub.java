/*
 * Stands in for the identity provider (IdP), a sign-in service that can't be had here. It is compiled
 * for the tests and the example only, never into the library jar. Every answer is computed from what
 * it is sent and told, through the library's own classes.
 */
package lu.sydaren.orely.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.artifact.ArtifactUtil;
import lu.sydaren.orely.api.cryptotools.signature.SignatureHelper;
import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.saml.SAMLProcessor;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;
import lu.sydaren.orely.api.saml.auth.CustomRequestedAttribute;
import lu.sydaren.orely.api.service.ResponseService;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.api.service.SAMLResult;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IdentityProviderStub implements AutoCloseable {

	private static final String ATTRIBUTE_PREFIX = "urn:sydaren:names:tc:SAML:2.0:attribute:";
	private static final String SOURCE_ID = "identity-provider";

	private final URL entityId;
	private final SAMLProcessor samlProcessor;
	private final ResponseService responseService;
	private final Map<String, Response> responsesByArtifact = new ConcurrentHashMap<String, Response>();
	private HttpServer server;

	/**
	 * @param credential the key that signs the answers; its roots are the ones its checks trust
	 * @param entityId   the issuer of the answers
	 */
	public IdentityProviderStub(SAMLCredential credential, URL entityId) {
		this.entityId = entityId;
		this.samlProcessor = new SAMLProcessor(false, credential.getCredential(), credential.getRootCerts());
		this.responseService = new ResponseService(credential, false);
	}

	/**
	 * Answers a base64 AuthnRequest with a signed base64 Response: on success, one assertion for the
	 * user, with the attributes that the request asks for and the returned parameters (SAML name to
	 * value); encrypted to the certificate that signed the request when asked.
	 */
	public String answer(String authnRequest, String userDn, X509Certificate userCertificate,
			Map<String, String> returnedParameters, ResponseStatus status, boolean encrypt) throws Exception {
		// The user is whoever the caller names: nothing signs a user in here, unlike a real
		// identity provider, which authenticates the user before it answers.
		AuthnRequest request = ApiUtils.unmarshallXMLObject(AuthnRequest.class,
				new String(Base64.decode(authnRequest), StandardCharsets.UTF_8));
		samlProcessor.validateSignature(request);

		DateTime now = new DateTime();
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID(ApiUtils.generateUID(null));
		response.setInResponseTo(request.getID());
		response.setDestination(request.getAssertionConsumerServiceURL());
		response.setIssueInstant(now);
		response.setIssuer(ApiUtils.buildIssuer(entityId.toString()));
		response.setStatus(ApiUtils.generateStatus(status));
		if (ResponseStatus.OK.equals(status)) {
			response.getAssertions().add(assertion(request, now, userDn, userCertificate, returnedParameters));
			if (encrypt) {
				samlProcessor.encrypt(response, new SignatureHelper(false).getCertFromSignedSAML(request));
			}
		}
		return Base64.encodeBytes(samlProcessor.marshal(samlProcessor.sign(response)));
	}

	private Assertion assertion(AuthnRequest request, DateTime now, String userDn, X509Certificate userCertificate,
			Map<String, String> returnedParameters) throws Exception {
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setInResponseTo(request.getID());
		confirmationData.setNotOnOrAfter(now.plusMinutes(5));
		confirmationData.setRecipient(request.getAssertionConsumerServiceURL());
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(confirmationData);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameID(SAMLElementFactory.generateNameId(userDn));
		subject.getSubjectConfirmations().add(confirmation);

		// The AuthnStatement gets no AuthnContext, although the SAML 2.0 schema requires one in
		// every AuthnStatement.
		AuthnStatement authnStatement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authnStatement.setAuthnInstant(now);

		AttributeStatement attributes = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		for (RequestedAttribute requested : requestedAttributes(request)) {
			if (CustomRequestedAttribute.FULL_CERTIFICATE_KEY.equals(requested.getName())) {
				attributes.getAttributes().add(attribute(requested.getName(), Base64.encodeBytes(userCertificate.getEncoded(), Base64.DONT_BREAK_LINES)));
			} else if (CustomRequestedAttribute.DSS_SIGNATURE_REQUEST_KEY.equals(requested.getName())) {
				attributes.getAttributes().add(attribute(requested.getName(), ((RequestedAttributeValue) requested.getAttributeValues().get(0)).getValue()));
			}
		}
		for (Map.Entry<String, String> parameter : returnedParameters.entrySet()) {
			attributes.getAttributes().add(attribute(ATTRIBUTE_PREFIX + parameter.getKey(), parameter.getValue()));
		}

		// The assertion carries no Conditions, so no AudienceRestriction. The SAML Web Browser SSO
		// profile requires one in each bearer assertion.
		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID(ApiUtils.generateUID(null));
		assertion.setIssueInstant(now);
		assertion.setIssuer(ApiUtils.buildIssuer(entityId.toString()));
		assertion.setSubject(subject);
		assertion.getAuthnStatements().add(authnStatement);
		assertion.getAttributeStatements().add(attributes);
		return assertion;
	}

	private static List<RequestedAttribute> requestedAttributes(AuthnRequest request) {
		for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
			if (extension instanceof RequestedAttributes) {
				return ((RequestedAttributes) extension).getAttributeList();
			}
		}
		return Collections.emptyList();
	}

	private static Attribute attribute(String name, String value) {
		Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setNameFormat(Constants.ATTRIBUTE_NAME_FORMAT_URI);
		attribute.getAttributeValues().add(SAMLElementFactory.createAttributeValue(value));
		return attribute;
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/**
	 * Keeps a base64 Response from {@link #answer} for the artifact binding, under a new type-4
	 * artifact, which it returns.
	 */
	public String issueArtifact(String response) throws Exception {
		String artifact = ArtifactUtil.generateArtifactSequence(SOURCE_ID, null);
		responsesByArtifact.put(artifact,
				ApiUtils.unmarshallXMLObject(Response.class, new String(Base64.decode(response), StandardCharsets.UTF_8)));
		return artifact;
	}

	/**
	 * Serves the artifact resolution endpoint on the loopback address, on a free port, and returns its
	 * URL.
	 */
	public URL start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/artifact", this::resolve);
		server.start();
		return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/artifact");
	}

	/**
	 * Checks the posted ArtifactResolve and answers with the Response kept under its artifact, once;
	 * an unknown artifact gets an ArtifactResponse without message.
	 */
	private void resolve(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] answer;
		try {
			SAMLResult resolve = responseService.parseArtifactResolveSOAP(
					new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
			Response response = responsesByArtifact.remove(resolve.getArtifactId());
			if (response != null) {
				answer = ArtifactUtil.createArtifactResponseSOAPMessage(new String(samlProcessor.marshal(response), StandardCharsets.UTF_8),
						new URL(response.getDestination()), entityId, ApiUtils.generateUID(null), resolve.getRequestId());
			} else {
				ArtifactResponse empty = SAMLElementFactory.generateArtifactResponse();
				empty.setID(ApiUtils.generateUID(null));
				empty.setInResponseTo(resolve.getRequestId());
				empty.setIssueInstant(new DateTime());
				empty.setIssuer(ApiUtils.buildIssuer(entityId.toString()));
				empty.setStatus(ApiUtils.generateStatus(ResponseStatus.OK));
				answer = ApiUtils.marshallSOAPEnvelope(ApiUtils.buildSOAP11Envelope(empty));
			}
		} catch (Exception e) {
			// A failure gives HTTP 500 with the exception's text as a text/xml body, not the SOAP
			// fault that the SAML SOAP binding returns.
			code = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	@Override
	public void close() {
		if (server != null) {
			server.stop(0);
		}
	}
}
