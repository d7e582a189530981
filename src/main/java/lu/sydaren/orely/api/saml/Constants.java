package lu.sydaren.orely.api.saml;

/**
 * SAML attribute names, namespaces and prefixes. Changing a value changes the XML written and the
 * names expected when reading.
 */
public class Constants {

	/** Nom SAML du niveau d'authentification minimal demande. */
	public static final String QAA_LEVEL_SAMLName = "MinQAA";

	/** Nom SAML de l'identifiant de la TSP. */
	public static final String TSP_ID_SAMLName = "TSP-ID";

	/** Nom SAML du type de la TSP. */
	public static final String TSP_TYPE_SAMLName = "TSP-TYPE";

	/** Nom SAML du mode de la TSP. */
	public static final String TSP_MODE_SAMLName = "TSP-Mode";

	/** Nom SAML du scoring cote client. */
	public static final String CLIENTSIDESCORING_SAMLName = "ClientSideScoring";

	/** Nom SAML de la langue d'affichage. */
	public static final String LANG_SAMLName = "lang";

	/** Nom SAML du challenge. */
	public static final String CHALLENGE_SAMLName = "Challenge";

	/** Identifiants format par defaut. */
	public static final String DEFAULT_FORMAT = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";

	/**
	 * Format associe a la conf attribute.
	 */
	public static final String ATTRIBUTE_NAME_FORMAT_URI = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";

	/**
	 * Prefix assigne au namespace SAML Protocol.
	 */
	public static final String SAML_10_P_PREFIX = "samlp";

	/** Prefix par defaut des namespaces SAML ET LT. */
	public static final String LT_10_PREFIX = "sydaren";

	/** Prefix par defaut des namespaces PROTOCOL SAML ET LT. */
	public static final String LT_10_P_PREFIX = "luxtrustp";

	/** Namespace SydaRen de l'extension SAML utilisee. */
	public static final String LT_ASSERTION_NS = "urn:lu:sydaren:names:tc:SAML:2.0:assertion";

	/** Namespace SydaRen de l'extension SAML utilisee pour le Protocol. */
	public static final String LT_PROTOCOL_NS = "urn:lu:sydaren:names:tc:SAML:2.0:protocol";

	/**
	 * Bounds for QAA levels. Both upper bounds currently hold 1000000, so code using either bound
	 * behaves the same.
	 */
	public static final int QAA_MIN_LEVEL = 0;

	public static final int QAA_MAX_LEVEL = 1000000;

	public static final int QAA_MAX_LEVEL_TECH = 1000000;

	/** Time range (in s) of SAML validity from current date (IssueInstant). */
	public static final int DEFAULT_SAML_VALIDITY_DELAY = 60;

	/** Max number of seconds we let an assertion be issued in the future. */
	public static final int DEFAULT_MAX_TIME_AHEAD = 600;

	/**
	 * Used to fix a timestamp difference when the server clock is desynchronised with the client.
	 */
	public static final int DEFAULT_TIMESTAMP_CLOCK_DESYNC = 60;

}
