/*
 * Static checks for SAML request fields, each throwing InvalidValueException at the first rule
 * that fails. validateId adds a regex check by building a RequestValidator, so it depends on that
 * class's properties file. The other methods use only their argument and constants.
 */
package lu.sydaren.orely.api.validation;

import java.net.URL;

import lu.sydaren.orely.api.exceptions.InvalidValueException;
import lu.sydaren.orely.api.saml.Constants;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Issuer;

/**
 * Utility class containing functions to validate elements.
 *
 */
public class ValidationHelper {
    public static void validateDestination(String destination) throws InvalidValueException {
        if (destination == null) {
            throw new InvalidValueException("destination cannot be null");
        }

        if (destination.length() == 0) {
            throw new InvalidValueException("destination cannot be empty");
        }

        // Any exception in this block is rewrapped, including the scheme rejection below. For
        // example, a parsed URL with scheme "ftp" reaches the caller as "destination doesn't match
        // expected format: destination scheme must be ...". A string with no scheme, such as
        // "host/path", fails in the URL constructor.
        try {
            String scheme = new URL(destination).getProtocol().toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https")) {
                throw new InvalidValueException("destination scheme must be 'http' or 'https'");
            }
        } catch (Exception e) {
            throw new InvalidValueException("destination doesn't match expected format: " + e.getMessage(), e);
        }
    }
    public static void validateIssuer(Issuer issuer) throws InvalidValueException {
        if (issuer == null ) {
            throw new InvalidValueException("Issuer is null");
        }
        String format = issuer.getFormat();
        // A null format is rejected, and so is any format that differs from
        // Constants.DEFAULT_FORMAT when compared ignoring case.
        if (format == null || !format.equalsIgnoreCase(Constants.DEFAULT_FORMAT)) {
            throw new InvalidValueException("Issuer format invalid: " + format);
        }
    }
    public static void validateId(String id) throws InvalidValueException {
        if (id == null) {
            throw new InvalidValueException("id cannot be null");
        }

        if (id.length() == 0) {
            throw new InvalidValueException("id cannot be empty");
        }

        // Check that ID matches the configured regex
        try {
            // Each call builds a new RequestValidator, which reloads RequestValidator.properties.
            // A missing file or key throws a RuntimeException, which is caught below and reported
            // as a format error.
            new RequestValidator().validateId(id);
        } catch (Exception e) {
            throw new InvalidValueException("id doesn't match expected format");
        }
    }

    /**
     * Only null is rejected here; the time-window rules are in RequestValidator.validateInstant.
     */
    public static void validateIssueInstant(DateTime issueInstant) throws InvalidValueException {
        if (issueInstant == null) {
            throw new InvalidValueException("issueInstant cannot be null");
        }
    }
    public static void validateVersion(SAMLVersion version) throws InvalidValueException {
        if (version == null) {
            throw new InvalidValueException("Version cannot be null");
        }

        if(!version.equals(SAMLVersion.VERSION_20)) {
            throw new InvalidValueException("Invalid version " + version.toString() + ". Only " + SAMLVersion.VERSION_20.toString() + " supported");
        }
    }
}
