/*
 * Holds the inputs for building one SAML authentication request: a certificate request mode, a
 * subject id, SSO parameters, an optional DSS payload and a map of extension parameters keyed by
 * their configured definitions. Most named properties live in that map under a SAML name rather
 * than in fields. Each typed setter goes through setExtensionParameter, which rejects parameters
 * not configured as IN or IN_OUT. Each typed getter goes through getExtensionParameterValue, which
 * returns null unless the parameter is configured as OUT or IN_OUT. The static get factories fill
 * an instance in one call.
 */
package lu.sydaren.orely.api.service;

import java.util.HashMap;
import java.util.Map;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsParametersUtil;

public class RequestParameters {

	private CertificateRequest certificateRequest;
	private String subjectId;
	private SSOParameters ssoParameters;
	private byte[] dssPayload;
	/**
	 * Keyed by the configuration entry that a SAML name resolves to, so the setter and getter
	 * reach the same key by name; HashMap order is unspecified, which also fixes the order of
	 * entries in toString.
	 */
	private Map<ExtensionsParameter, String> extensionParameters = new HashMap<ExtensionsParameter, String>();

	public Integer getQaaLevel() {
		String qaaLevel = getExtensionParameterValue(Constants.QAA_LEVEL_SAMLName);
		// A stored "3" becomes 3, a missing or null value yields null, and a non-numeric string
		// makes parseInt throw NumberFormatException.
		return qaaLevel != null ? Integer.parseInt(qaaLevel) : null;
	}

	public void setQaaLevel(Integer qaaLevel) {
		// A null level is stored as a null value under the key; the entry is not removed.
		setExtensionParameter(Constants.QAA_LEVEL_SAMLName, qaaLevel != null ? qaaLevel.toString() : null);
	}

	public String getTspIdAttribute() {
		// Reads the same TSP id key as getTspId, so the two getters always return the same value.
		return getExtensionParameterValue(Constants.TSP_ID_SAMLName);
	}

	public void setTspIdAttribute(String tspIdAttribute) {
		setExtensionParameter(Constants.TSP_ID_SAMLName, tspIdAttribute);
	}

	public String getLang() {
		return getExtensionParameterValue(Constants.LANG_SAMLName);
	}

	public void setLang(String lang) {
		setExtensionParameter(Constants.LANG_SAMLName, lang);
	}

	public CertificateRequest getCertificateRequest() {
		return certificateRequest;
	}

	public void setCertificateRequest(CertificateRequest certificateRequest) {
		this.certificateRequest = certificateRequest;
	}

	public SSOParameters getSsoRequest() {
		return ssoParameters;
	}

	public void setSsoRequest(SSOParameters ssoRequest) {
		this.ssoParameters = ssoRequest;
	}

	public String getTspType() {
		return getExtensionParameterValue(Constants.TSP_TYPE_SAMLName);
	}

	public void setTspMode(String tspMode){
		this.setExtensionParameter(Constants.TSP_MODE_SAMLName, tspMode);
	}

	public String getTspMode(){
		return getExtensionParameterValue(Constants.TSP_MODE_SAMLName);
	}

	public void setClientSideScoring(String clientSideScoring) {
		this.setExtensionParameter(Constants.CLIENTSIDESCORING_SAMLName, clientSideScoring);
	}

	public String getClientSideScoring() {
		return getExtensionParameterValue(Constants.CLIENTSIDESCORING_SAMLName);
	}

	public void setTspType(String tspType) {
		setExtensionParameter(Constants.TSP_TYPE_SAMLName, tspType);
	}

	public String getTspId() {
		return getExtensionParameterValue(Constants.TSP_ID_SAMLName);
	}

	public void setTspId(String tspId) {
		setExtensionParameter(Constants.TSP_ID_SAMLName, tspId);
	}

	public String getChallenge() {
		return getExtensionParameterValue(Constants.CHALLENGE_SAMLName);
	}

	public void setChallenge(String challenge) {
		setExtensionParameter(Constants.CHALLENGE_SAMLName, challenge);
	}

	/**
	 * Goes through the setters, so a null lang or level still creates a map entry with a null
	 * value.
	 */
	public static RequestParameters get(String lang, Integer qaaLevel) {
		RequestParameters params = new RequestParameters();
		params.setLang(lang);
		params.setQaaLevel(qaaLevel);
		return params;
	}

	public static RequestParameters get(String lang, Integer qaaLevel, CertificateRequest cert, String tspId,
			String tspType, SSOParameters sso, String challenge) {
		// Unlike the two-argument factory, null arguments leave their keys out of the map
		// entirely; any failure, including the IN/IN_OUT check, is rethrown as an
		// IllegalArgumentException carrying the cause.
		try {
			RequestParameters params = new RequestParameters();
			if (lang != null) {
				params.setExtensionParameter(Constants.LANG_SAMLName, lang);
			}
			if (qaaLevel != null) {
				params.setExtensionParameter(Constants.QAA_LEVEL_SAMLName, qaaLevel.toString());
			}
			if (tspId != null) {
				params.setExtensionParameter(Constants.TSP_ID_SAMLName, tspId);
			}
			if (tspType != null) {
				params.setExtensionParameter(Constants.TSP_TYPE_SAMLName, tspType);
			}
			if (challenge != null) {
				params.setExtensionParameter(Constants.CHALLENGE_SAMLName, challenge);
			}
			// These two are plain fields that accept null; RequestService treats a null SSO value
			// as FORBID and a null certificate request as no certificate attribute.
			params.setCertificateRequest(cert);
			params.setSsoRequest(sso);

			return params;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to create RequestParameters " + e.getMessage(), e);
		}
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}


	public byte[] getDssPayload() {
		return dssPayload;
	}

	public void setDssPayload(byte[] dssPayload) {
		this.dssPayload = dssPayload;
	}

	public void setExtensionParameter(String extensionsParameterName, String value) {
		ExtensionsParameter param = ExtensionsParametersUtil.getExtensionsParameterBySAMLName(extensionsParameterName);
		// Only IN or IN_OUT parameters may be written, matching the filter createRequest applies
		// before copying parameters into the request.
		if (!ExtensionsParametersUtil.IN.equals(param.getInOut())
				&& !ExtensionsParametersUtil.IN_OUT.equals(param.getInOut())) {
			throw new IllegalArgumentException("The requested extension parameter is OUT or OFF by configuration (can set be set)");
		}
		this.extensionParameters.put(param, value);
	}

	public void removeExtensionParameter(ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter extensionsParameter) {
			// Removes by configuration entry, not by SAML name, so callers must look the entry up
			// first.
			this.extensionParameters.remove(extensionsParameter);
	}

	public Map<ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter, String> getExtensionParameters() {
		// Returns the live map, so entries put through it skip the IN/IN_OUT check; createRequest
		// filters the entries again before use.
		return this.extensionParameters;
	}

	public String getExtensionParameterValue(String extensionsParameterName) {
		ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter param = ExtensionsParametersUtil.getExtensionsParameterBySAMLName(extensionsParameterName);
		// A parameter configured as IN only reads back as null even after it has been set.
		if (!ExtensionsParametersUtil.IN_OUT.equals(param.getInOut())
			&& !ExtensionsParametersUtil.OUT.equals(param.getInOut())) {
			return null;
		}
		return this.extensionParameters.get(ExtensionsParametersUtil.getExtensionsParameterBySAMLName(extensionsParameterName));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("RequestParameters [certificateRequest=").append(this.certificateRequest)
				.append(", subjectId=").append(this.subjectId).append(", ssoParameters=").append(this.ssoParameters);
		// Only the payload length is printed, so the DSS content stays out of the info log line
		// that createRequest builds from this string.
		if (dssPayload != null) {
			sb.append(", dssPayload=").append(dssPayload.length).append(" bytes");
		}

		for (Map.Entry<ExtensionsParameter, String> extensionsParameterEntry : this.extensionParameters.entrySet()) {
			sb.append(", ").append(extensionsParameterEntry.getKey().getSAMLName()).append("=")
					.append(extensionsParameterEntry.getValue());
		}

		sb.append("]");

		return sb.toString();
	}
}
