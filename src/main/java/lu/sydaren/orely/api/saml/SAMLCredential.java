/*
 * Holds a provider name, an X.509 credential and a collection of root certificates. The name and
 * credential are fixed at construction, but the root certificates can be replaced later.
 */
package lu.sydaren.orely.api.saml;

import java.security.cert.X509Certificate;
import java.util.Collection;

import org.opensaml.xml.security.x509.BasicX509Credential;

public final class SAMLCredential {

	private final String providerName;
	private final BasicX509Credential credential;
	/**
	 * Not final, unlike the other fields, so that setRootCerts can swap the collection after
	 * construction; the getter hands back this same collection, not a copy.
	 */
	private Collection<X509Certificate> rootCerts;

	public SAMLCredential(final String providerName, final BasicX509Credential credential,
			final Collection<X509Certificate> rootCerts) {
		this.credential = credential;
		this.providerName = providerName;
		this.rootCerts = rootCerts;
	}

	public String getProviderName() {
		return providerName;
	}

	public BasicX509Credential getCredential() {
		return credential;
	}

	public Collection<X509Certificate> getRootCerts() {
		return rootCerts;
	}

	public void setRootCerts(final Collection<X509Certificate> rootCerts) {
		this.rootCerts = rootCerts;
	}

	@Override
	public String toString() {
		return "SAMLCredential [providerName=" + providerName + ", credential=" + credential + ", rootCerts="
				+ rootCerts + "]";
	}

}
