package lu.sydaren.orely.api.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.exceptions.InvalidSAMLException;
import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.service.ResponseStatus;

import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Status;
import org.opensaml.ws.soap.soap11.Body;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.util.XMLObjectHelper;
import org.w3c.dom.Element;

/**
 * Static helpers shared by the services: identifiers, parsing, SOAP envelopes, issuers and
 * statuses. OpenSAML must be bootstrapped first, which creating a SAMLProcessor does.
 */
public final class ApiUtils {

	private ApiUtils() {
	}

	/**
	 * A new identifier on every call: the prefix, if any, then an underscore and 32 hex digits, so
	 * it is a valid xs:ID when the prefix is empty or a valid xs:ID itself.
	 */
	public static String generateUID(final String idPrefix) {
		return (idPrefix != null ? idPrefix : "") + "_" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Parses the XML with OpenSAML's parser pool and unmarshalls its root element, which must be a
	 * T.
	 */
	public static <T extends XMLObject> T unmarshallXMLObject(final Class<T> type, final String xml) throws InvalidSAMLException {
		try {
			final Element element = Configuration.getParserPool().parse(new StringReader(xml)).getDocumentElement();
			final Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
			if (unmarshaller == null) {
				throw new InvalidSAMLException("No unmarshaller for the element " + element.getLocalName());
			}
			final XMLObject object = unmarshaller.unmarshall(element);
			if (!type.isInstance(object)) {
				throw new InvalidSAMLException("Expected a " + type.getSimpleName() + " but found " + element.getLocalName());
			}
			return type.cast(object);
		} catch (final InvalidSAMLException e) {
			throw e;
		} catch (final Exception e) {
			throw new InvalidSAMLException("The XML couldn't be unmarshalled: " + e.getMessage(), e);
		}
	}

	/**
	 * A SOAP 1.1 envelope whose body holds the given object.
	 */
	public static Envelope buildSOAP11Envelope(final XMLObject content) {
		final Envelope envelope = (Envelope) build(Envelope.DEFAULT_ELEMENT_NAME);
		final Body body = (Body) build(Body.DEFAULT_ELEMENT_NAME);
		body.getUnknownXMLObjects().add(content);
		envelope.setBody(body);
		return envelope;
	}

	/**
	 * Marshalls the envelope to its UTF-8 bytes. A signed content keeps its signed DOM.
	 */
	public static byte[] marshallSOAPEnvelope(final Envelope envelope) throws MarshallingException {
		final StringWriter writer = new StringWriter();
		XMLObjectHelper.marshallToWriter(envelope, writer);
		return writer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * An Issuer in the entity format.
	 */
	public static Issuer buildIssuer(final String issuerValue) {
		final Issuer issuer = (Issuer) build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(issuerValue);
		issuer.setFormat(Constants.DEFAULT_FORMAT);
		return issuer;
	}

	public static Status generateStatus(final ResponseStatus status) {
		return SAMLElementFactory.generateStatus(status.getSamlStatusCode(), status.getSamlSecondaryStatusCode());
	}

	private static XMLObject build(final QName name) {
		return Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
