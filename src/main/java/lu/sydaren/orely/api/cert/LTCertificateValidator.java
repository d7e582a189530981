package lu.sydaren.orely.api.cert;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Default certificate validator class.
 * This class implements the internal CertificateValidator interface.
 * Validation is performed with the PKIX CertPathValidator.
 * CRL and OCSP checks can be enabled or disabled on a per validation basis.
 *
 */
public class LTCertificateValidator implements CertificateValidator {

    private static final Logger LOGGER = Logger.getLogger(LTCertificateValidator.class);
    /**
     * Lazily filled once and then shared by all instances.
     */
    private static Set<TrustAnchor> ltTrustedAnchors = null;

    /**
     * Property key to set a System property for the class to know where to look for trusted anchors.
     */
    private static final String CONFIG_PATH_PROPERTY = "lu.sydaren.certificate.validator.config.path";
    /**
     * File holding the list of files with trusted anchors to load. File name is Certificates.cfg
     */
    private static final String CONFIG_FILE_NAME = "Certificates.cfg";

    /**
     * The default folder location of the trust anchor files.
     */
    private static final String DEFAULT_TRUST_ANCHORS_PATH = "/TrustAnchors";

    private static synchronized Set<TrustAnchor> getLTTrustAnchors() throws CertificateException, IOException {
        if (ltTrustedAnchors == null) {
            LOGGER.debug("Loading trust anchors");
            // The set is kept only once every listed file is read. If loading fails part way,
            // nothing is kept and the next call loads again.
            final Set<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>();
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            String trustAnchorFolderPath = System.getProperty(CONFIG_PATH_PROPERTY);
            if (trustAnchorFolderPath == null) {
                LOGGER.debug("Property " + CONFIG_PATH_PROPERTY + " is not set, defaulting trust anchor location to " + DEFAULT_TRUST_ANCHORS_PATH);
                trustAnchorFolderPath = DEFAULT_TRUST_ANCHORS_PATH;
            }

            LOGGER.debug("Reading " + CONFIG_FILE_NAME + " at " + trustAnchorFolderPath + "/" + CONFIG_FILE_NAME);
            String line;
            try (final BufferedReader br = new BufferedReader(
                    new InputStreamReader(getFileInputStream(trustAnchorFolderPath + "/" + CONFIG_FILE_NAME)))) {
                // Only lines starting with # are skipped. Any other line is read untrimmed as a file
                // name relative to the trust anchor folder.
                while ((line = br.readLine()) != null)   {
                    // skip lines starting with #
                    if (line.startsWith("#"))
                        continue;

                    LOGGER.debug("Loading TrustAnchor: " + line);
                    try (final InputStream trustAnchorFIS = getFileInputStream(trustAnchorFolderPath + "/" + line)) {
                        final X509Certificate trustCert = (X509Certificate) cf
                                .generateCertificate(trustAnchorFIS);
                        // Null name constraints, so no name constraints are applied to the anchor.
                        trustedAnchors.add(new TrustAnchor(trustCert, null));
                    }
                }
            }
            ltTrustedAnchors = trustedAnchors;
        } else if (ltTrustedAnchors.size() == 0) {
            LOGGER.warn("The trusted anchors list is empty. Check further back in the logs to find the reason.");
        }

        return ltTrustedAnchors;
    }

    /**
     * Tries classpath lookups with progressively stripped names and finally the unmodified path on
     * the file system. The first non-null stream wins. Example: "./TrustAnchors/Certificates.cfg"
     * loses "." and then "/" at both ends and becomes "TrustAnchors/Certificates.cfg".
     */
    private static InputStream getFileInputStream(final String path) throws FileNotFoundException {
        try {
            String resolvedPath = path;
            InputStream is = LTCertificateValidator.class.getResourceAsStream(resolvedPath);
            if (is == null) {
                is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resolvedPath);
            }
            if (is == null) {
                resolvedPath = StringUtils.strip(resolvedPath, ".");
                resolvedPath = StringUtils.strip(resolvedPath, "/");
                is = LTCertificateValidator.class.getResourceAsStream(resolvedPath);
            }
            if (is == null) {
                resolvedPath = StringUtils.strip(resolvedPath, "\\");
                is = LTCertificateValidator.class.getResourceAsStream(resolvedPath);
            }
            if (is == null) {
                is = LTCertificateValidator.class.getResourceAsStream("\\" + resolvedPath);
            }
            if (is == null) {
                is = LTCertificateValidator.class.getResourceAsStream("/" + resolvedPath);
            }
            if (is == null) {
                is = new FileInputStream(path);
            }
            return is;
        } catch (final Exception e) {
            // Any lookup failure, including errors from FileInputStream, surfaces as
            // FileNotFoundException naming the original path.
            throw new FileNotFoundException("Cannot find file " + path + ": " + e.getMessage());
        }
    }

    /**
     * Drops the last certificate, so the root is not part of the path passed to PKIX and anchors
     * come only from the trust anchor set. A one-element path becomes empty. Returns null if the
     * factory fails.
     */
    private CertPath getCertPathWithoutRoot(final CertPath originalPath) {
        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final List<X509Certificate> certs = new ArrayList<X509Certificate>();
            for (int j = 0; j < originalPath.getCertificates().size() - 1; j++) {
                final X509Certificate x509 = (X509Certificate) originalPath.getCertificates().get(j);
                LOGGER.debug(String.format("Cert Index : %d - SubjectDN [%s]", j, x509.getSubjectDN()));
                certs.add(x509);
            }
            return cf.generateCertPath(certs);
        } catch (final CertificateException e) {
            LOGGER.error("CertificateException", e);
        }
        return null;
    }

    /**
     * Method to validate a CertPath, without its last certificate, against the loaded trust anchors with the PKIX
     * CertPathValidator.
     *
     * @param path       The x509 certificate chain
     * @param checkOcsp  When set to true, the OCSP and CRL revocation checks are enabled along with the certificate
     *                   chain's validation. When set to false, only the certificate chain will be validated.
     * @return           The result of the certificate chain validation.
     * @see lu.sydaren.orely.api.cert.CertificateValidator#validate(java.security.cert.CertPath, boolean)
     */
    private ValidationResult validateWithJava(final CertPath path, final boolean checkOcsp) {
        try {
            final CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
            // PKIXParameters rejects an empty anchor set with InvalidAlgorithmParameterException,
            // so a Certificates.cfg that lists no file ends up in that catch branch.
            final PKIXParameters params = new PKIXParameters(getLTTrustAnchors());
            if (checkOcsp) {
                LOGGER.debug("Check OCSP and CRL are enabled");

                params.setRevocationEnabled(true);
                // These are JVM-wide settings and are never reset. They stay active for later
                // validations in the same JVM, including those run with checkOcsp false.
                Security.setProperty("ocsp.enable", "true");
                System.setProperty("com.sun.security.enableCRLDP", "true");
            } else {
                LOGGER.debug("Check OCSP and CRL are disabled");

                params.setRevocationEnabled(false);
            }

            LOGGER.debug("Begin validating CertPath");
            final CertPathValidatorResult cpvResult = cpv.validate(getCertPathWithoutRoot(path), params);
            LOGGER.debug("CertPath validated");
            return new ValidationResult(true, cpvResult.toString(), null);
        } catch (final NoSuchAlgorithmException nsae) {
            LOGGER.error("NoSuchAlgorithmException", nsae);
            return new ValidationResult(false, "NoSuchAlgorithmException", nsae);
        } catch (final SecurityException se) {
            LOGGER.error("SecurityException", se);
            return new ValidationResult(false, "SecurityException", se);
        } catch (final InvalidAlgorithmParameterException iape) {
            LOGGER.error("InvalidAlgorithmParameterException", iape);
            return new ValidationResult(false, "InvalidAlgorithmParameterException", iape);
        } catch (final CertificateException ce) {
            LOGGER.error("CertificateException", ce);
            return new ValidationResult(false, "CertPathValidatorException", ce);
        } catch (final FileNotFoundException fne) {
            LOGGER.error("FileNotFoundException", fne);
            return new ValidationResult(false, "FileNotFoundException", fne);
        } catch (final IOException ioe) {
            LOGGER.error("IOException", ioe);
            return new ValidationResult(false, "IOException", ioe);
        } catch (final CertPathValidatorException cpve) {
            // The validator saw the path with only its last certificate removed, so the index maps
            // to the same position in the original path. An index of -1 means no specific
            // certificate.
            if (cpve.getIndex() >= 0) {
                final X509Certificate c = (X509Certificate) path.getCertificates().get(cpve.getIndex());
                return new ValidationResult(false, String.format(
                        "Validation failed with certificate at index [%d] - Subject DN [%s]", cpve.getIndex(), c
                                .getSubjectDN().toString()), cpve);
            }
            LOGGER.error("CertPathValidatorException", cpve);
            return new ValidationResult(false, "Unable to perform validation", cpve);
        }
    }

    /*
     * (non-Javadoc)
     * @see lu.sydaren.orely.api.cert.CertificateValidator#validate(java.security.cert.CertPath, boolean)
     */
    public ValidationResult validate(final CertPath path, final boolean checkOcsp) {
        return validateWithJava(path, checkOcsp);
    }

}
