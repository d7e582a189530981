/*
 * Tests request creation: a RequestService for the demo SP with fixed IdP, consumer and issuer
 * URLs creates base64 AuthnRequests, which are decoded and parsed to check their fields,
 * extensions, requested attributes and signature. Further tests check that a bad language or QAA
 * value is refused, and that the registered builders give requested attributes that marshal and
 * parse back. requestService and parameters are public static so the response and token tests
 * build their requests the same way.
 */
package lu.sydaren.orely.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lu.sydaren.orely.api.DemoKeys;
import lu.sydaren.orely.api.cryptotools.signature.SignatureHelper;
import lu.sydaren.orely.api.exceptions.RequestException;
import lu.sydaren.orely.api.saml.SAMLCredential;
import lu.sydaren.orely.api.saml.SAMLProcessor;
import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;
import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.junit.Test;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.Base64;

public class RequestServiceTest {

	/**
	 * Holds a non-ASCII character (ë), so a payload that comes back equal shows its UTF-8 bytes
	 * survived the request and, in the response tests, the answer.
	 */
	public static final String DSS_PAYLOAD = "<dss:SignRequest RequestID=\"r-1\">Zo\u00eb</dss:SignRequest>";

	public static RequestService requestService() throws Exception {
		return requestService(DemoKeys.sp());
	}

	public static RequestService requestService(SAMLCredential sp) throws Exception {
		return new RequestService(sp, new URL("https://idp.example/sso"), new URL("https://sp.example/acs"),
				new URL("https://sp.example/"), false);
	}

	/**
	 * Every value but language and QAA is fixed: certificate required, TSP tsp-1 of type QES, SSO
	 * timeout 600 and maximum 5 (expected below as SSO-Timeout and SSO-MaxNb), challenge c2FsdA==,
	 * subject subject-1 and the DSS payload as UTF-8 bytes.
	 */
	public static RequestParameters parameters(String lang, Integer qaa) {
		RequestParameters parameters = RequestParameters.get(lang, qaa, CertificateRequest.REQUIRED, "tsp-1", "QES",
				new SSOParameters(true, 600, 5), "c2FsdA==");
		parameters.setSubjectId("subject-1");
		parameters.setDssPayload(DSS_PAYLOAD.getBytes(StandardCharsets.UTF_8));
		return parameters;
	}

	@Test
	public void createsASignedRequestWithItsExtensions() throws Exception {
		String base64 = requestService().createRequest(parameters("fr", 3));

		AuthnRequest request = ApiUtils.unmarshallXMLObject(AuthnRequest.class, new String(Base64.decode(base64), StandardCharsets.UTF_8));
		assertEquals("https://idp.example/sso", request.getDestination());
		assertEquals("https://sp.example/acs", request.getAssertionConsumerServiceURL());
		assertEquals("sp", request.getProviderName());
		assertEquals("https://sp.example/", request.getIssuer().getValue());
		assertFalse(request.isForceAuthn());

		Map<String, String> texts = new HashMap<String, String>();
		RequestedAttributes requested = null;
		// Collects each text extension into one map keyed by its element name, so the single map
		// comparison below fails on a missing, extra or changed value; the requested-attributes
		// extension is kept apart for its own checks.
		for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
			if (extension instanceof ExtensionParameterAttribute) {
				texts.put(extension.getElementQName().getLocalPart(), ((ExtensionParameterAttribute) extension).getValue());
			} else if (extension instanceof SubjectIdAttribute) {
				texts.put("Subject-ID", ((SubjectIdAttribute) extension).getSubjectId());
			} else if (extension instanceof SSOMaxNumberAttribute) {
				texts.put("SSO-MaxNb", ((SSOMaxNumberAttribute) extension).getSSOMaxNumber());
			} else if (extension instanceof SSOMaxTimeAttribute) {
				texts.put("SSO-Timeout", ((SSOMaxTimeAttribute) extension).getSSOMaxTime());
			} else if (extension instanceof RequestedAttributes) {
				requested = (RequestedAttributes) extension;
			}
		}
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("lang", "fr");
		// The Integer QAA of 3 comes back as the text 3.
		expected.put("MinQAA", "3");
		expected.put("TSP-ID", "tsp-1");
		expected.put("TSP-TYPE", "QES");
		expected.put("Challenge", "c2FsdA==");
		expected.put("Subject-ID", "subject-1");
		expected.put("SSO-MaxNb", "5");
		expected.put("SSO-Timeout", "600");
		assertEquals(expected, texts);

		// The certificate attribute is expected first and the DSS request second; if no
		// RequestedAttributes extension was found, requested is still null and this line throws
		// NullPointerException.
		assertEquals(2, requested.getAttributeList().size());
		RequestedAttribute certificate = requested.getAttributeList().get(0);
		assertEquals("urn:sydaren:names:tc:SAML:2.0:attribute:fullCertificate", certificate.getName());
		assertTrue(certificate.getIsRequired());
		RequestedAttribute dss = requested.getAttributeList().get(1);
		assertEquals("urn:sydaren:names:tc:SAML:2.0:attribute:DSSRequest", dss.getName());
		// The payload comes back as the same string, ë included.
		assertEquals(DSS_PAYLOAD, ((RequestedAttributeValue) dss.getAttributeValues().get(0)).getValue());

		SignatureHelper signatureHelper = new SignatureHelper(false);
		signatureHelper.setRootCerts(Collections.singleton(DemoKeys.caCertificate()));
		// The demo CA is the only root given; the test passes only if this call returns without an
		// exception.
		signatureHelper.validateSignature(request, false);
	}

	@Test
	public void refusesAValueOutsideItsConfiguredPattern() throws Exception {
		RequestService service = requestService();
		// Each call differs from the valid one in the first test by a single value: a language
		// containing a digit, then a QAA of 1000001.
		assertThrows(RequestException.class, () -> service.createRequest(parameters("f1", 3)));
		assertThrows(RequestException.class, () -> service.createRequest(parameters("fr", 1000001)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theRegisteredBuildersMakeRequestedAttributesThatMarshalAndParseBack() throws Exception {
		// Holds no key and no roots; it is used here only to marshal.
		SAMLProcessor processor = new SAMLProcessor(false, null, null);
		// Builders are looked up by element name in OpenSAML's global registry; an unregistered
		// element gives a null builder and so a NullPointerException on buildObject.
		RequestedAttributes requested = ((SAMLObjectBuilder<RequestedAttributes>) Configuration.getBuilderFactory()
				.getBuilder(RequestedAttributes.DEFAULT_ELEMENT_NAME)).buildObject();
		RequestedAttribute attribute = ((SAMLObjectBuilder<RequestedAttribute>) Configuration.getBuilderFactory()
				.getBuilder(RequestedAttribute.DEFAULT_ELEMENT_NAME)).buildObject();
		attribute.setName("urn:sydaren:names:tc:SAML:2.0:attribute:fullCertificate");
		requested.getAttributeList().add(attribute);
		assertEquals(1, requested.getAttributeList().size());

		// Round trip: marshal to bytes, read them as UTF-8, parse the text back as
		// RequestedAttributes and compare the one attribute name.
		RequestedAttributes parsed = ApiUtils.unmarshallXMLObject(RequestedAttributes.class,
				new String(processor.marshal(requested), StandardCharsets.UTF_8));
		assertEquals(attribute.getName(), parsed.getAttributeList().get(0).getName());
	}
}
