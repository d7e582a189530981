/*
 * Builds outgoing SAML artifact data. One path parses a SAML string into an ArtifactResponse,
 * wraps it in a SOAP 1.1 envelope and marshals the envelope to bytes.
 * createArtifactResponseSOAPMessage hands its work to createArtifactResponseInternal, which in
 * turn calls createArtifactResponse. The other path, generateArtifactSequence, builds a
 * fixed-layout artifact from a padded source id and a random message handle, then Base64-encodes
 * it. The class keeps no state apart from its logger.
 */
package lu.sydaren.orely.api.artifact;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.service.ResponseStatus;
import lu.sydaren.orely.api.utils.ApiUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.impl.AbstractSignableSAMLObject;
import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.ws.soap.soap11.Envelope;

/**
 * Utility artifact methods to create Responses and generate artifacts.
 *
 */
public class ArtifactUtil {

    private static final Logger LOGGER = Logger.getLogger(ArtifactUtil.class);

    /**
     * Both URLs are passed on as their string form, and the id and inResponseTo values end up on
     * the returned response.
     */
    public static byte[] createArtifactResponseSOAPMessage(String saml, URL destination, URL issuer, String id, String inResponseTo) throws Exception {
        ArtifactResponse response = createArtifactResponseInternal(saml, destination.toString(), issuer.toString(), id, inResponseTo);
        Envelope env = ApiUtils.buildSOAP11Envelope(response);
        return ApiUtils.marshallSOAPEnvelope(env);
    }

    private static ArtifactResponse createArtifactResponseInternal(String saml, String destination, String issuer, String id, String inResponseTo)
            throws Exception {
        LOGGER.info("Create ArtifactResponse");
        // A null or empty saml string returns null here, so no ArtifactResponse is built.
        if (saml != null && saml.length() > 0) {
            ArtifactResponse response = createArtifactResponse(saml, destination, issuer);
            response.setStatus(ApiUtils.generateStatus(ResponseStatus.OK));
            // This replaces the random UUID that createArtifactResponse set, so the caller's id is
            // the one that is sent.
            response.setID(id);
            response.setInResponseTo(inResponseTo);
            return response;
        }
        return null;
    }

    private static ArtifactResponse createArtifactResponse(String saml, String destination, String issuer)
            throws Exception {

        ArtifactResponse xml = SAMLElementFactory.generateArtifactResponse();
        if (saml != null && saml.length() > 0) {
            // The SAML text is parsed into an XML object and embedded as the message the response
            // carries.
            xml.setMessage((SAMLObject) ApiUtils.unmarshallXMLObject(AbstractSignableSAMLObject.class, saml));
        }
        xml.setDestination(destination);
        xml.setID(UUID.randomUUID().toString());
        xml.setIssueInstant(new DateTime());
        xml.setIssuer(ApiUtils.buildIssuer(issuer));
        return xml;
    }

    public static String generateArtifactSequence(String sourceId, byte[] messageHandlePrefix) {
        try {

            // These are two bytes of type code followed by a two-byte endpoint index of zero.
            byte[] typeCode_endPointIndex = new byte[]{0, 4, 0, 0};
            // The id is padded with spaces to 20 characters. A longer id is not cut, so the
            // artifact grows.
            sourceId = StringUtils.rightPad(sourceId, 20);
            byte[] messageHandle = new byte[20];
            if (messageHandlePrefix != null && messageHandlePrefix.length > 0) {
                // A prefix longer than 20 bytes gives a negative array size here, which throws
                // NegativeArraySizeException. That exception is not caught below. With a 4-byte
                // prefix, 16 random bytes fill the rest of the handle.
                byte[] secure = new byte[20 - messageHandlePrefix.length];
                SecureRandom.getInstance("SHA1PRNG").nextBytes(secure);
                System.arraycopy(messageHandlePrefix, 0, messageHandle, 0, messageHandlePrefix.length);
                System.arraycopy(secure, 0, messageHandle, messageHandlePrefix.length, secure.length);
            } else {
                SecureRandom.getInstance("SHA1PRNG").nextBytes(messageHandle);
            }


            // For a 20-character id the layout is 4 + 20 + 20 = 44 bytes.
            byte[] result = new byte[typeCode_endPointIndex.length + sourceId.length() + messageHandle.length];
            System.arraycopy(typeCode_endPointIndex, 0, result, 0, typeCode_endPointIndex.length);
            System.arraycopy(sourceId.getBytes(), 0, result, typeCode_endPointIndex.length, sourceId.length());
            System.arraycopy(messageHandle, 0, result, typeCode_endPointIndex.length + sourceId.length(), messageHandle.length);

            return Base64.encode(result);
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA1PRNG provider is rethrown unchecked, so callers need not declare it.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
