package lu.sydaren.orely.api.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.log4j.Logger;

/**
 * Builds one pooled HttpClient that serves plain http on port 80 and https on port 443, with total
 * and per-route connection limits set by the caller.
 */
public class HttpConnectionPoolManager {

	private static final Logger LOGGER = Logger.getLogger(HttpConnectionPoolManager.class);
	
	/** The https const */
	private static final String HTTPS = "https";
	/** The http const */
	private static final String HTTP = "http";
	/** The http port by default const */
	private static final int DEFAULT_PORT_HTTP = 80;
	/** The https port by default const */
	private static final int DEFAULT_PORT_HTTPS = 443;
	
	private DefaultHttpClient httpClient;
	
	/**
	 * The Constructor of the connection manager
	 * @param keyStore The keyStore to use in the SSLSocketFactory
	 * @param maxConnexions The maximum of connexion open at one time
	 * @param defaultMaxPerRoute The default maximum of connexions per route
	 */
	public HttpConnectionPoolManager(final KeyStore keyStore, final int maxConnexions, final int defaultMaxPerRoute){
		
		// initialize the scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme(HTTP, DEFAULT_PORT_HTTP, PlainSocketFactory.getSocketFactory()));

		String msg; 
		try{
			// The single-argument SSLSocketFactory constructor takes the given keystore as its
			// trust store for server certificates.
			final Scheme httpsScheme = new Scheme(HTTPS, DEFAULT_PORT_HTTPS, new SSLSocketFactory(keyStore));
			schemeRegistry.register(httpsScheme);
			
		}catch (KeyManagementException kme) {
			// Every checked key-store failure is logged and rethrown unchecked, so construction
			// fails and no client exists without the https scheme.
			LOGGER.error(msg = "KeyManagementException . Message : " + kme.getMessage());
			throw new RuntimeException(msg, kme);
		}catch (UnrecoverableKeyException uke) {
			LOGGER.error(msg = "UnrecoverableKeyException. Message : " + uke.getMessage());
			throw new RuntimeException(msg, uke);
		}catch (NoSuchAlgorithmException nsae) {
			LOGGER.error(msg = "NoSuchAlgorithmException. Message : " + nsae.getMessage());
			throw new RuntimeException(msg, nsae);
		}catch (KeyStoreException kse) {
			LOGGER.error(msg = "KeyStoreException. Message : " + kse.getMessage());
			throw new RuntimeException(msg, kse);
		}
		
		// initialize the connection manager
		final PoolingClientConnectionManager cm = new PoolingClientConnectionManager(schemeRegistry);
		// Set max total connections
		cm.setMaxTotal(maxConnexions);
	    // Set default max connections per route
		cm.setDefaultMaxPerRoute(defaultMaxPerRoute);
		
		// The client draws connections from this pool. For example, maxConnexions 20 with
		// defaultMaxPerRoute 2 allows at most 2 concurrent connections to one host and 20 overall.
		httpClient = new DefaultHttpClient(cm);
		
		// A null selector makes the planner use the JVM default ProxySelector when each route is
		// resolved.
		final HttpRoutePlanner routePlanner = 
		    new ProxySelectorRoutePlanner(schemeRegistry, null);
		
		httpClient.setRoutePlanner(routePlanner);
	}
	
	/**
	 * @return the DefaultHttpClient of the connection manager
	 */
	public DefaultHttpClient getHttpClient(){
		return httpClient;
	}
}
