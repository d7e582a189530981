/*
 * Property keys that RequestValidator requires in its properties file, each with a non-empty
 * value.
 */
package lu.sydaren.orely.api.validation;

public interface ValidatorRegexKey {

    String REGEX_ASSERTION_CONSUMER_URL_KEY = "regex.consumer.url";

    String REGEX_ID_KEY = "regex.id";

    String REGEX_INSTANT_KEY = "regex.instant";

    String REGEX_PROVIDER_NAME_KEY = "regex.provider_name";

    String REGEX_DESTINATION_KEY = "regex.destination";
}
