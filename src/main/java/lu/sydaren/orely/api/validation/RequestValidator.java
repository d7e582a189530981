package lu.sydaren.orely.api.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.sydaren.orely.api.exceptions.InvalidValueException;
import lu.sydaren.orely.api.saml.Constants;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;

/**
 * Validates SAML request fields against regexes read from RequestValidator.properties on the
 * classpath, and checks that the issue instant lies inside a time window around the server clock.
 */
public class RequestValidator {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(RequestValidator.class);

	private static final String REQUEST_VALIDATOR_IMPL_PROPERTIES = "RequestValidator.properties";

	/**
	 * Used only to format the debug log in validateInstant.
	 */
	private static final DateTimeFormatter INSTANT_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSZ");

	/**
	 * Each key listed here must be present with a non-empty value in the properties file, or the
	 * constructor throws IllegalStateException.
	 */
	private static final String[] KEYS = {
		ValidatorRegexKey.REGEX_ASSERTION_CONSUMER_URL_KEY,
		ValidatorRegexKey.REGEX_ID_KEY,
		ValidatorRegexKey.REGEX_INSTANT_KEY,
		ValidatorRegexKey.REGEX_PROVIDER_NAME_KEY,
		ValidatorRegexKey.REGEX_DESTINATION_KEY
	};


	/** The max accepted time (in seconds) an IssueInstant may be ahead of the server time */
	private int maxTimeAheadInSec = -1;
	/** The collection of properties */
	private Properties props = new Properties();
	/**
	 * The time between which this request was created by IDP and then received *
	 */
	private int timestampClockDesyncInSec = -1;
	/** The validity delay of SAML */
	private int validityDelayInSec = -1;

	/**
	 * Perform a simple regex validation based on the provided regex key.
	 * 
	 * @param regexKey
	 * @param value
	 * @throws lu.sydaren.orely.api.exceptions.InvalidValueException
	 */
	private void validateAgainstRegex(final String regexKey, final String value)
			throws InvalidValueException {


		validateAgainstRegex(props, regexKey, value);

	}

	/**
	 * A null value is rejected before the lookup. matches() requires the whole value to match, not
	 * a substring. The pattern is compiled again on every call.
	 */
	private void validateAgainstRegex(Properties props, final String regexKey, final String value)
			throws InvalidValueException {

		if (value == null) {
			LOGGER.warn(regexKey + " value is null");
			throw new InvalidValueException(regexKey + " value is null");
		}

		final String regex = props.getProperty(regexKey);
		final Pattern p = Pattern.compile(regex);
		final Matcher m = p.matcher(value);

		if (!m.matches()) {
			throw new InvalidValueException(regexKey + " " + regex + " doesn't match given value: '"
					+ value + "'.");
		}
	}

	public RequestValidator() {
		// Load the property file containing the regex.

		final InputStream in = RequestValidator.class.getClassLoader()
				.getResourceAsStream(REQUEST_VALIDATOR_IMPL_PROPERTIES);

		// Defaults are applied before the file is read: validity 60 s, max time ahead 600 s,
		// clock desync 60 s.
		setSAMLValidityDelay(Constants.DEFAULT_SAML_VALIDITY_DELAY);

		// Default max time ahead
		setMaxTimeAhead(Constants.DEFAULT_MAX_TIME_AHEAD);

		// Default clock desync
		setTimestampClockDesync(Constants.DEFAULT_TIMESTAMP_CLOCK_DESYNC);
		
		if (in != null) {
			try (in) {
				this.props.load(in);
			}
			catch (final IOException ioe) {
				throw new RuntimeException("Problem loading property file : '" +
						REQUEST_VALIDATOR_IMPL_PROPERTIES + "': " + ioe.getMessage(), ioe);
			}
			catch (RuntimeException re) {
				throw new RuntimeException("Problem loading property file : '" +
						REQUEST_VALIDATOR_IMPL_PROPERTIES + "': " + re.getMessage(), re);
			}


			checkProperties(props, KEYS);

		} else {
			// A missing config file is fatal and no validator is created.
			String msg = "Cannot find the config file : '" + REQUEST_VALIDATOR_IMPL_PROPERTIES
					+ "'.";
			LOGGER.error(msg);
			throw new RuntimeException(msg);
		}
	}
	/**
	 * Set the maximum number of seconds that the IssueInstant of a Request can
	 * be after the server time before it is considered invalid.
	 */
	public final void setMaxTimeAhead(final int maxTimeAheadSec) {
		if (LOGGER.isDebugEnabled()) { 
			LOGGER.debug("Setting the Max Time ahead time to : " + maxTimeAheadSec + "s.");
		}

		// The value is stored first and then clamped, so any negative input ends up as 0.
		this.maxTimeAheadInSec = maxTimeAheadSec;
		if (maxTimeAheadInSec < 0) {
			LOGGER.error("Fixing MaxTimeAhead to zero because given value is " 
					+ maxTimeAheadInSec+ "s");
			maxTimeAheadInSec = 0;
		}
	}
	/**
	 * Set the maximum number of seconds until the assertion expires
	 */
	public final void setSAMLValidityDelay(final int validityDelaySec) {
		LOGGER.debug("Setting the SAML Validity delay to " 
				+ validityDelaySec + "s.");
		
		int validityDelay = validityDelaySec;

		if (validityDelaySec < 0) {
			LOGGER.error("Fixing ValidityDelay to zero because given value is " 
					+ validityDelaySec+ "s");
			validityDelay = 0;
		}
		this.validityDelayInSec = validityDelay;
	}
	/**
	 * Set the tolerated clock desync (in seconds) between creation of the
	 * request by the IDP and its processing.
	 */
	public void setTimestampClockDesync(final int timestampClockDesyncSec) {
		LOGGER.debug("Setting the TimestampClockDesync time to : " + timestampClockDesyncSec
				+ "s.");
		int timestampClockDesync = timestampClockDesyncSec;
		if (timestampClockDesyncSec < 0) {
			LOGGER.error("Fixing TimestampClockDesync to zero because given value is " 
					+ timestampClockDesyncSec+ "s");
			timestampClockDesync = 0;
		}
		this.timestampClockDesyncInSec = timestampClockDesync;
	}
	/**
	 * This method checks if the given serviceURL is not null. If not, this
	 * method checks if its lower-cased value matches the configured
	 * consumer URL regex.
	 * 
	 * @param anAssertionConsumerServiceURL
	 * @throws InvalidValueException
	 */
	public void validateAssertionConsumerServiceURL(final String anAssertionConsumerServiceURL)
			throws InvalidValueException {

		// Null is accepted here only; other fields reject null. The value is lower-cased before
		// matching, so the configured regex must accept lower case.
		if (anAssertionConsumerServiceURL == null) {// Allow null value for AssertionConsumerServiceURL.
			return;
		}
		validateAgainstRegex(ValidatorRegexKey.REGEX_ASSERTION_CONSUMER_URL_KEY, anAssertionConsumerServiceURL.toLowerCase());
	}

	/**
	 * This method checks if the given destination matches the configured
	 * destination regex.
	 * 
	 * @param aDestination
	 * @throws InvalidValueException
	 */
	public void validateDestination(final String aDestination) throws InvalidValueException {

		validateAgainstRegex(ValidatorRegexKey.REGEX_DESTINATION_KEY, aDestination);
	}

	/**
	 * This method checks that the given ID is not null and matches the
	 * configured id regex.
	 * 
	 * @param anId
	 * @throws InvalidValueException
	 */
	public void validateId(final String anId) throws InvalidValueException {

		validateAgainstRegex(ValidatorRegexKey.REGEX_ID_KEY, anId);
	}

	/**
	 * Check issue instant (timestamp) according to different rules :
	 * - The clockDesync
	 * - The validity delay
	 * - The max ahead time of the current server time
	 *
	 */
	public void validateInstant(DateTime instant) throws InvalidValueException {

		// Both times are in UTC whole seconds; the division drops the milliseconds.
		long now =  DateTime.now(DateTimeZone.UTC).getMillis() / 1000;
		long inst = instant.toDateTime(DateTimeZone.UTC).getMillis() / 1000;
		if (LOGGER.isDebugEnabled())	{
			LOGGER.debug("Instant (seconds): " + inst);
			LOGGER.debug("Now (seconds): " + now);
			LOGGER.debug("ClockDesync (seconds): " + timestampClockDesyncInSec);
			LOGGER.debug("ValidityDelay (seconds): " + validityDelayInSec);
			LOGGER.debug("MaxTimeAhead (seconds): " + maxTimeAheadInSec);
			LOGGER.debug("Instant: " + instant);
			LOGGER.debug("(Instant + ClockDesync + ValidityDelay) < Now: " + 
					(inst + timestampClockDesyncInSec + validityDelayInSec < now));
			LOGGER.debug("Instant > (Now + ClockDesync + MaxTimeAhead): "+ 
					(inst > now + timestampClockDesyncInSec + maxTimeAheadInSec));
		}
		// Too-old check. With inst 1000, desync 60 and validity 60, the request is rejected once
		// now exceeds 1120.
		if (inst + timestampClockDesyncInSec + validityDelayInSec < now) {
			String msg = "Request time is in the past! Request time " + inst 
					+ " is before server time (including clock-desync) " + 
					(now + timestampClockDesyncInSec) + ": " + inst + "+" + timestampClockDesyncInSec 
					+ "+" + validityDelayInSec + "<" + now;
			LOGGER.error(msg);
			throw new InvalidValueException(msg);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Validating IssueInstant(2): test condition "
					+ "(would be invalid if true): "
					+ inst
					+ ">"
					+ now
					+ "+" + timestampClockDesyncInSec
					+ "+" + maxTimeAheadInSec
					+ " (" + INSTANT_FORMAT.print(inst * 1000)
					+ " > "
					+ INSTANT_FORMAT.print((now + timestampClockDesyncInSec + maxTimeAheadInSec) * 1000)
					+ ")");
		}
		// Too-far-ahead check. With now 1000, desync 60 and max ahead 600, an instant up to 1660
		// is accepted and 1661 is rejected.
		if (inst > now + timestampClockDesyncInSec + maxTimeAheadInSec) {
			final String msg = "Request time " + inst + " is after max ahead time " 
					+ (now + timestampClockDesyncInSec + maxTimeAheadInSec)+ ".";
			LOGGER.error(msg);
			throw new InvalidValueException(msg);
		}
			
	}

	/**
	 * This method checks if a Protocol has been detected. It means that if the
	 * String is empty or null, we throw an exception. If this String only
	 * returns one of the two following values (HTTP-POST binding or
	 * SOAP binding), we consider it as the protocol. Otherwise, it throws an
	 * exception also.
	 * 
	 * @param aProtocolBinding
	 * @throws InvalidValueException
	 */
	public void validateProtocol(final String aProtocolBinding) throws InvalidValueException {

		// Exact, case-sensitive comparison, so null, an empty string or any other binding is
		// rejected.
		if (!SAMLConstants.SAML2_POST_BINDING_URI.equals(aProtocolBinding) 
				&& !SAMLConstants.SAML2_SOAP11_BINDING_URI.equals(aProtocolBinding)) {
			final String msg = "Problem with ProtocolBinding (" + "'" + aProtocolBinding + "'"
					+ "). It is either 'empty' or contains something else than the 2 possible " +
					"values. Only " + "'"
					+ SAMLConstants.SAML2_POST_BINDING_URI + "'" + " and " + "'"
					+ SAMLConstants.SAML2_SOAP11_BINDING_URI + "'" + " supported";
			LOGGER.warn(msg);
			throw new InvalidValueException(msg);
		
		}
	}

	/**
	 * This method checks that the saml version is the one supported : 2.0 only
	 * 
	 * @param samlVersion
	 * @throws InvalidValueException
	 */
	public void validateSAMLVersion(final SAMLVersion samlVersion) throws InvalidValueException {

		// Calling equals on the constant also rejects a null version.
		if (!SAMLVersion.VERSION_20.equals(samlVersion)) {
			String msg = "Only SAMLVersion 2.0 is supported. Value provided is : "
					+ "'" + samlVersion;
			LOGGER.warn(msg);
			throw new InvalidValueException(msg);
		} 
	}


	/**
	 * Collects every absent key and every empty value before throwing, so one error lists all of
	 * them. A value of only whitespace passes.
	 */
	private static void checkProperties(final Properties aSetOfProperties, final String[] keys) {
		LOGGER.debug("Checking that all the properties are correctly loaded & defined");

		final List<String> missingKey = new ArrayList<String>();
		final List<String> missingValue = new ArrayList<String>();

		for (final String key : keys) {
			if (!aSetOfProperties.containsKey(key)) {
				missingKey.add(key);
				LOGGER.warn("Following key is missing : " + key);
			}
			else if (StringUtils.isEmpty(aSetOfProperties.getProperty(key))) {
				missingValue.add(key);
				LOGGER.warn("Value is missing for the following key : " + key);
			} 
		}

		if (missingKey.isEmpty() && missingValue.isEmpty()) {
			LOGGER.debug("Request/Response validator is correctly configured");
		}
		else {
			final String msg = "Some critical keys are not correctly defined. \nMissing key's : "
					+ missingKey + ".\nMissing value's : " + missingValue;
			LOGGER.fatal(msg);
			throw new IllegalStateException(msg);
		}
	}
	
}
