/*
 * Posts a SOAP message over HTTP to an artifact resolution endpoint and returns the reply body as
 * text. Each instance owns one connection pool, built from the given keystore. Every call takes
 * its HTTP client from that pool.
 */
package lu.sydaren.orely.api.artifact;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.security.KeyStore;

import lu.sydaren.orely.api.utils.HttpConnectionPoolManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;
import org.opensaml.ws.soap.client.SOAPClientException;

/**
 * Low level SOAP client for artifact resolution calls.
 *
 */
public class SAMLSoapClient {

    /**
     * Class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(SAMLSoapClient.class);

    /**
     * The pool is created once in the constructor and reused by every call on this instance.
     */
    private final HttpConnectionPoolManager connectionManager;

    /**
     * Constructor.
     */
    public SAMLSoapClient(final KeyStore ks) {
        super();
        this.connectionManager = new HttpConnectionPoolManager(ks, 100, 10);
    }

    public String call(final String soap, final String soapEndpointURL, final int connectionTimeoutMillis) throws SOAPClientException {
        try {

            final DefaultHttpClient httpclient = this.connectionManager.getHttpClient();
            final HttpParams params = httpclient.getParams();
            // This sets the socket read timeout on the client's own params, not the connect
            // timeout. In HttpClient a value of 0 means wait forever.
            HttpConnectionParams.setSoTimeout(params, connectionTimeoutMillis);

            final URIBuilder uriBuilder = new URIBuilder(soapEndpointURL);
            final HttpPost httpPost = new HttpPost(uriBuilder.build());
            // The message is sent as UTF-8 bytes, and the reply is decoded the same way below.
            final ByteArrayEntity entity = new ByteArrayEntity(soap.getBytes("utf-8"));
            httpPost.setEntity(entity);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Call SOAP ArtifactResolution service:\nService endpoint URL: " + soapEndpointURL);
                LOGGER.debug("SOAP message:\n" + soap);
            }

            httpPost.setHeader("content-type", "application/soap+xml");
            final HttpResponse response = httpclient.execute(httpPost);

            // The whole reply body is read into memory before it is decoded.
            final byte[] bytes = IOUtils.toByteArray(response.getEntity().getContent());
            return new String(bytes, "utf-8");

        } catch (SocketTimeoutException ex) {
            // Each caught failure is wrapped with its cause, so callers deal with a single
            // exception type.
            throw new SOAPClientException(ex);
        } catch (URISyntaxException ex) {
            throw new SOAPClientException(ex);
        } catch (ClientProtocolException ex) {
            throw new SOAPClientException(ex);
        } catch (IOException ex) {
            throw new SOAPClientException(ex);
        }
    }
}
