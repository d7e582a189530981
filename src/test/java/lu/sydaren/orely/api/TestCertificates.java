/*
 * Creates RSA signer credentials and CRLs with Bouncy Castle while tests run, so that trust and
 * revocation can be tested with certificates that do not sit in the demo keystores. signer issues
 * a certificate that is either self-signed or signed by another credential's key, and it can name
 * a CRL distribution point. crl uses that same issuer credential to revoke certificates by serial
 * number. A test connects the two by pointing the distribution point at a file and writing the CRL
 * bytes into it.
 */
package lu.sydaren.orely.api;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import lu.sydaren.orely.api.saml.SAMLCredential;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.opensaml.xml.security.x509.BasicX509Credential;

/**
 * Signer certificates and CRLs made at test time.
 */
public final class TestCertificates {

	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. It sets every validity window to one
	 * day on either side of now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private TestCertificates() {
	}

	/**
	 * A new key with a certificate issued by the given credential's key (self-signed when null), naming
	 * the CRL distribution point when one is given, and trusting the given roots.
	 */
	public static SAMLCredential signer(String dn, BasicX509Credential issuer, String crlUrl, X509Certificate... roots) throws Exception {
		// Every call creates a fresh 2048-bit RSA key pair.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Principal subject = new X500Principal(dn);
		// The issuer name is copied from the issuer certificate's subject so that the chain links,
		// and a self-signed certificate uses its own subject. The serial comes from
		// System.nanoTime, and CRLs revoke by serial, so two signers made in turn need different
		// values.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				issuer != null ? issuer.getEntityCertificate().getSubjectX500Principal() : subject,
				BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - DAY),
				new Date(System.currentTimeMillis() + DAY), subject, keys.getPublic());
		// The non-critical CRLDistributionPoints extension holds a single URI name, which a
		// revocation checker can fetch.
		if (crlUrl != null) {
			GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
			builder.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(names), null, null) }));
		}
		// The certificate is signed with the issuer's private key, or with its own key when it is
		// self-signed. The credential always keeps the new key.
		PrivateKey signingKey = issuer != null ? issuer.getPrivateKey() : keys.getPrivate();
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey)));

		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(certificate);
		// The chain puts the entity first, then the issuer's certificate. The issuer's own chain
		// is not added, so the chain has at most two entries.
		List<X509Certificate> chain = issuer != null ? Arrays.asList(certificate, issuer.getEntityCertificate())
				: Collections.singletonList(certificate);
		credential.setEntityCertificateChain(chain);
		credential.setPrivateKey(keys.getPrivate());
		// The roots varargs become the credential's root certificates. Passing none gives an empty
		// list.
		return new SAMLCredential(dn, credential, Arrays.asList(roots));
	}

	/**
	 * A CRL of the given issuer revoking the given certificates.
	 */
	public static byte[] crl(BasicX509Credential issuer, X509Certificate... revoked) throws Exception {
		// thisUpdate is one day in the past and nextUpdate one day ahead, so the CRL is current
		// while the test runs.
		Date now = new Date();
		JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(issuer.getEntityCertificate(), new Date(now.getTime() - DAY));
		builder.setNextUpdate(new Date(now.getTime() + DAY));
		// Each certificate is listed by serial with today's date and the keyCompromise reason.
		// With no arguments, the CRL comes out empty.
		for (X509Certificate certificate : revoked) {
			builder.addCRLEntry(certificate.getSerialNumber(), now, CRLReason.keyCompromise);
		}
		// The CRL is signed with SHA256withRSA, which needs an RSA issuer key, and it is returned
		// DER-encoded.
		X509CRL crl = new JcaX509CRLConverter().getCRL(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivateKey())));
		return crl.getEncoded();
	}
}
