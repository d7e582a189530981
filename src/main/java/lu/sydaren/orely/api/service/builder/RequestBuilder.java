/*
 * Assembles a SAML 2.0 AuthnRequest step by step and checks it before handing it out. The
 * constructor creates the request and declares the root namespaces; the fluent setters write
 * straight into that one request object, while extension parameters, requested attributes, subject
 * id and SSO limits are only stored until addExtensions turns them into the Extensions element.
 * build runs validate and returns the same request object the builder still holds, so setters
 * called afterwards change it too. Validation covers the core request fields and the stored
 * extension values, not the generated Extensions XML.
 */
package lu.sydaren.orely.api.service.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.sydaren.orely.api.exceptions.InvalidValueException;
import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.SAMLElementFactory;
import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;
import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;
import lu.sydaren.orely.api.saml.auth.CustomRequestedAttribute;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter;
import lu.sydaren.orely.api.saml.extensionsparameters.ExtensionsParametersUtil;
import lu.sydaren.orely.api.service.SSOParameters;
import lu.sydaren.orely.api.utils.ApiUtils;
import lu.sydaren.orely.api.validation.RequestValidator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.common.Extensions;
import org.opensaml.saml2.common.impl.ExtensionsBuilder;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.xml.Namespace;

public class RequestBuilder {

    private final static Logger LOGGER = Logger.getLogger(RequestBuilder.class);

    private AuthnRequest authnRequest;

    /**
     * Compiled patterns keyed by their regex text, filled lazily by validate so repeated
     * validations on this builder compile each distinct expression once.
     */
    private Map<String, Pattern> preCompiledPatterns = new HashMap<String, Pattern>();


    /**
     * Setting an equal parameter again replaces its value; HashMap iteration order, which decides
     * the order of the extension elements in the XML, is not the insertion order.
     */
    private Map<ExtensionsParameter, String> extensionsParameters = new HashMap<ExtensionsParameter, String>();
    private List<CustomRequestedAttribute> requestedAttributes = new ArrayList<CustomRequestedAttribute>();
    private String subjectId;

    /**
     * Stays null until setSso receives a non-null value; while null, buildExtensions writes no SSO
     * limits.
     */
    private SSOParameters ssoParams;

    public RequestBuilder() {
        authnRequest = SAMLElementFactory.generateAuthnRequest();
        addRootNamespaces();
    }

    /**
     * Declares the four prefixes on the root element so child elements can use saml2, saml2p,
     * sydaren and luxtrustp.
     */
    private void addRootNamespaces() {
        authnRequest.getNamespaceManager().registerNamespace(new Namespace(SAMLConstants.SAML20_NS, SAMLConstants.SAML20_PREFIX));
        authnRequest.getNamespaceManager().registerNamespace(new Namespace(SAMLConstants.SAML20P_NS, SAMLConstants.SAML20P_PREFIX));
        authnRequest.getNamespaceManager().registerNamespace(new Namespace(Constants.LT_ASSERTION_NS, Constants.LT_10_PREFIX));
        authnRequest.getNamespaceManager().registerNamespace(new Namespace(Constants.LT_PROTOCOL_NS, Constants.LT_10_P_PREFIX));
    }

    public RequestBuilder setId(String id) {
        authnRequest.setID(id);
        return this;
    }

    public RequestBuilder setVersion(SAMLVersion samlVersion) {
        authnRequest.setVersion(samlVersion);
        return this;
    }

    public RequestBuilder setIssueInstant(DateTime dateTime) {
        authnRequest.setIssueInstant(dateTime);
        return this;
    }

    public RequestBuilder setDestination(String destination) {
        authnRequest.setDestination(destination);
        return this;
    }

    public RequestBuilder setProtocolBinding(String protocolBinding) {
        authnRequest.setProtocolBinding(protocolBinding);
        return this;
    }

    public RequestBuilder setAssertionConsumerServiceURL(String assertionConsumerServiceURL) {
        authnRequest.setAssertionConsumerServiceURL(assertionConsumerServiceURL);
        return this;
    }

    public RequestBuilder setProviderName (String providerName) {
        authnRequest.setProviderName(providerName);
        return this;
    }

    public RequestBuilder setSso(SSOParameters ssoParams) {
        // A null argument keeps any earlier ssoParams and only forces authentication; a non-null
        // one maps allowed to ForceAuthn false, so SSOParameters.FORBID gives ForceAuthn true, the
        // same as null.
        if (ssoParams != null) {
            this.ssoParams = ssoParams;
            authnRequest.setForceAuthn(! ssoParams.isSsoAllowed());
        }
        else {
            // the default value
            authnRequest.setForceAuthn(true);
        }
        return this;
    }

    public RequestBuilder setIssuer(String issuer) {
        // Null or empty issuers are ignored, leaving whatever issuer the request already has.
        if (StringUtils.isNotEmpty(issuer)) {
            authnRequest.setIssuer(ApiUtils.buildIssuer(issuer));
        }
        return this;
    }

    public RequestBuilder setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public Map<ExtensionsParameter, String> getExtensionsParameters() {
        return extensionsParameters;
    }

    public void setExtensionsParameter(ExtensionsParameter extensionsParameter, String value) {
        this.extensionsParameters.put(extensionsParameter, value);
    }

    public void setExtensionsParameter(String extensionsParameterName, String value) {
		// The value is stored under whatever parameter the SAML-name lookup returns, so it is
		// validated and emitted like one set through the object overload.
		ExtensionsParameter extensionsParameter = ExtensionsParametersUtil.getExtensionsParameterBySAMLName(extensionsParameterName);
        this.extensionsParameters.put(extensionsParameter, value);
    }

    public String getExtensionsParameterValue(String extensionsParameterName) {
		ExtensionsParameter extensionsParameter = ExtensionsParametersUtil.getExtensionsParameterBySAMLName(extensionsParameterName);
        return extensionsParameters.get(extensionsParameter);
    }

    public String getExtensionsParameterValue(ExtensionsParameter extensionsParameter) {
        return extensionsParameters.get(extensionsParameter);
    }

    public RequestBuilder addRequestedAttribute(String anAttributeName, boolean isRequired, String aValue) {
        this.requestedAttributes.add(new CustomRequestedAttribute(anAttributeName, Boolean.valueOf(isRequired), aValue));
        return this;
    }

    /**
     * Builds the Extensions from the state stored at this moment and replaces any earlier
     * Extensions on the request, so it belongs after the extension parameters, subject id, SSO
     * settings and requested attributes are set; later changes reach the XML only if it is called
     * again.
     */
    public RequestBuilder addExtensions(boolean includeRequestedParameters) {
        authnRequest.setExtensions(buildExtensions(includeRequestedParameters));
        return this;
    }

    private Extensions buildExtensions(boolean includeRequestedParameters) {
        ExtensionsBuilder extensionsBuilder = new ExtensionsBuilder();
        // Created in the protocol namespace with the saml2p prefix already declared on the root
        // element.
        Extensions extensions = extensionsBuilder.buildObject(SAMLConstants.SAML20P_NS, Extensions.LOCAL_NAME, SAMLConstants.SAML20P_PREFIX);
        for (Map.Entry<ExtensionsParameter, String> extensionEntry : extensionsParameters.entrySet()) {
            ExtensionParameterAttribute extensionParameterAttribute = SAMLElementFactory.generateExtensionAttribute(extensionEntry.getKey().getSAMLName(), extensionEntry.getValue());
            extensions.getUnknownXMLObjects().add(extensionParameterAttribute);
        }

        // The subject id element is added unconditionally, even when setSubjectId was never
        // called.
        SubjectIdAttribute subjectIdAttribute = SAMLElementFactory.generateSubjectId(subjectId);
        extensions.getUnknownXMLObjects().add(subjectIdAttribute);

        if (ssoParams != null) {
            // The max number is appended before the max time, both as decimal text; limits of 3
            // and 600 become "3" and "600".
            SSOMaxNumberAttribute ssoMaxNumberAttribute = SAMLElementFactory.generateSSOMaxNumber(String.valueOf(ssoParams.getSsoMaxNumber()));
            extensions.getUnknownXMLObjects().add(ssoMaxNumberAttribute);            
            SSOMaxTimeAttribute ssoMaxTimeAttribute = SAMLElementFactory.generateSSOMaxTime(String.valueOf(ssoParams.getSsoMaxTime()));
            extensions.getUnknownXMLObjects().add(ssoMaxTimeAttribute);
        }
        
        // Requested attributes need both the flag and a non-empty list; the size check is what
        // keeps the assertion in addRequestedParameters from failing.
        if (includeRequestedParameters && requestedAttributes.size() != 0) {
            extensions.getUnknownXMLObjects().add(addRequestedParameters());
        }
        return extensions;
    }

    private RequestedAttributes addRequestedParameters() {
        // Only checked when assertions are enabled; the sole caller already ensures the list is
        // not empty.
        assert (requestedAttributes.size() != 0) : "There are NO Attributes to Parse";

        RequestedAttributes ra = SAMLElementFactory.generateRequestedAttributes();
        // Attributes are emitted in the order they were added, each with its name, required flag
        // and value.
        for(CustomRequestedAttribute customRequestedAttribute : requestedAttributes) {
            RequestedAttribute requestedAttribute = SAMLElementFactory.generateRequestedAttribute(customRequestedAttribute.getName(), customRequestedAttribute.getIsRequired(), customRequestedAttribute.getValue());
            ra.getAttributeList().add(requestedAttribute);
        }
        return ra;
    }

    public AuthnRequest build() throws InvalidValueException {
        // An exception from validate propagates before anything is returned, so an invalid request
        // never leaves build; a valid one is the builder's own instance.
        validate();
        return authnRequest;
    }

    /**
     * Validate the request parameters:
     * - the request fields are checked by the RequestValidator
     * - known extension parameters with a value that are not OUT or OFF are checked
     *   against their configured max length and regExp pattern
     *
     * @throws InvalidValueException
     */
    public void validate() throws InvalidValueException {
        LOGGER.debug("Validating the request");
        RequestValidator validator = new RequestValidator();
        // Any exception from these core-field checks ends validation before a single extension
        // value is examined.
        validator.validateId(authnRequest.getID());
        validator.validateAssertionConsumerServiceURL(authnRequest.getAssertionConsumerServiceURL());
        validator.validateInstant(authnRequest.getIssueInstant());
        validator.validateDestination(authnRequest.getDestination());
        validator.validateProtocol(authnRequest.getProtocolBinding());
        validator.validateSAMLVersion(authnRequest.getVersion());

        List<ExtensionsParameter> allExtensionsParameters = ExtensionsParametersUtil.getAllExtensionsParameters();
        for (Map.Entry<ExtensionsParameter, String> extensionsParameterEntry : getExtensionsParameters().entrySet()) {
            // Parameters absent from the configured list pass without checks, as do null values
            // and parameters whose direction is OUT or OFF.
            if (allExtensionsParameters.contains(extensionsParameterEntry.getKey())) {
                if (extensionsParameterEntry.getValue() == null) {
                    continue;
                }
                if (ExtensionsParametersUtil.OUT.equals(extensionsParameterEntry.getKey().getInOut())
                        || ExtensionsParametersUtil.OFF.equals(extensionsParameterEntry.getKey().getInOut())) {
                    continue;
                }
                // With a max length of 5, the value "abcdef" has length 6 and throws "... value
                // length exceeded: 6 > 5"; a null max length means no limit.
                if (extensionsParameterEntry.getKey().getMaxLength() != null
                        && extensionsParameterEntry.getValue().length() > extensionsParameterEntry.getKey().getMaxLength().intValue()) {
                    throw new InvalidValueException(extensionsParameterEntry.getKey().getSAMLName() + " value length exceeded: " + extensionsParameterEntry.getValue().length() + " > " + extensionsParameterEntry.getKey().getMaxLength());
                }
                if (extensionsParameterEntry.getKey().getRegExSyntax() != null) {
                    if (!preCompiledPatterns.containsKey(extensionsParameterEntry.getKey().getRegExSyntax())) {
                        preCompiledPatterns.put(extensionsParameterEntry.getKey().getRegExSyntax(), Pattern.compile(extensionsParameterEntry.getKey().getRegExSyntax()));
                    }
                    Pattern p = preCompiledPatterns.get(extensionsParameterEntry.getKey().getRegExSyntax());
                    Matcher m = p.matcher(extensionsParameterEntry.getValue());
                    // matches() requires the whole value to fit: with "[0-9]+", "12a" fails even
                    // though its prefix "12" would match.
                    if (!m.matches()) {
                        throw new InvalidValueException(extensionsParameterEntry.getKey().getSAMLName() + " value '" + extensionsParameterEntry.getValue() + "' doesn't match configured pattern "+p.pattern());
                    }
                }
            }
        }

        LOGGER.debug("The request is valid");
    }
}
