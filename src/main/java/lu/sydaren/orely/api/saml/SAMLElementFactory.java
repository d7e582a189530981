/*
 * Builds OpenSAML objects for authentication requests, artifacts, statuses and the custom SydaRen
 * extension elements. Most methods go through createSamlObject, which looks up the builder
 * registered for a qualified name in the global OpenSAML configuration, builds the element and
 * casts it to the expected type before the caller sets its values. That registry, including
 * builders for the custom element names, must be populated before any method here is called. A
 * builder that yields another type fails the cast with a ClassCastException.
 */
package lu.sydaren.orely.api.saml;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxNumberAttribute;
import lu.sydaren.orely.api.saml.attribute.SSOMaxTimeAttribute;
import lu.sydaren.orely.api.saml.attribute.SubjectIdAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttribute;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributeValue;
import lu.sydaren.orely.api.saml.attribute.extensions.RequestedAttributes;

import org.apache.log4j.Logger;
import org.opensaml.saml2.core.Artifact;
import org.opensaml.saml2.core.ArtifactResolve;
import org.opensaml.saml2.core.ArtifactResponse;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.impl.NameIDBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;

/**
 * Factory pour la generation d'objet SAML.
 * 
 */
public class SAMLElementFactory {

    private static final Logger LOGGER = Logger.getLogger(SAMLElementFactory.class);

    /**
     * Only a NullPointerException is caught, as happens when no builder is registered for the
     * qname; it is logged as fatal with the qname so the missing registration can be traced, then
     * rethrown unchanged.
     */
    private static XMLObject createSamlObject(QName qname) {
	try {
	    return Configuration.getBuilderFactory().getBuilder(qname).buildObject(qname);
	} catch (NullPointerException e) {
	    String messageToLog = "Problem creating XMLObject for '" + qname + "'. Message provided : '" + e.getMessage()
		    + "'.";
	    LOGGER.fatal(messageToLog, e);
	    throw e;
	}
    }


    /**
     * The name becomes the local part of an element in the SydaRen assertion namespace. The cast
     * only succeeds if the builder registered for that qname yields an
     * ExtensionParameterAttribute.
     */
    public static ExtensionParameterAttribute generateExtensionAttribute(String name, String value) {
        ExtensionParameterAttribute extensionParameterAttribute = (ExtensionParameterAttribute) createSamlObject(new QName(
        	Constants.LT_ASSERTION_NS, name, Constants.LT_10_PREFIX));
        extensionParameterAttribute.setValue(value);
        return extensionParameterAttribute;
    }

    /**
     * Generation du NameID.
     * 
     * @param aNameQualifier
     *            Le NameQualifier
     * @return L'objet NameID correspondant
     */
    public static NameID generateNameId(final String aNameQualifier) {
	// Uses its own builder instance instead of the registry lookup; the given string becomes the
	// value and the format is the X.509 subject name format.
	final NameID nameId = new NameIDBuilder().buildObject(NameID.DEFAULT_ELEMENT_NAME);
	nameId.setValue(aNameQualifier);
	nameId.setFormat(NameID.X509_SUBJECT);
	return nameId;
    }

    public static XSString createAttributeValue(final Object aValue) {
	// The builder is found by the xs:string type name, and the element is named AttributeValue
	// with that type. A value such as Integer 5 is stored as "5"; a null value fails on toString.
	final XSStringBuilder attributeValueBuilder = (XSStringBuilder) Configuration.getBuilderFactory().getBuilder(
		XSString.TYPE_NAME);
	final XSString stringValue = attributeValueBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME,
		XSString.TYPE_NAME);
	stringValue.setValue(aValue.toString());
	return stringValue;
    }

    public static SubjectIdAttribute generateSubjectId(String id) {
	// The element comes from the registry; the id is set as given, with no check.
	SubjectIdAttribute subjectIdAttribute = (SubjectIdAttribute) createSamlObject(SubjectIdAttribute.DEFAULT_ELEMENT_NAME);
	subjectIdAttribute.setSubjectId(id);
	return subjectIdAttribute;
    }
    
    public static SSOMaxTimeAttribute generateSSOMaxTime(String ssoMaxTime) {
    	// The limit is kept as a string; no parsing or range check is done here.
    	SSOMaxTimeAttribute ssoMaxTimeAttribute = (SSOMaxTimeAttribute) createSamlObject(SSOMaxTimeAttribute.DEFAULT_ELEMENT_NAME);
    	ssoMaxTimeAttribute.setSSOMaxTime(ssoMaxTime);
	    return ssoMaxTimeAttribute;
	}
    
    public static SSOMaxNumberAttribute generateSSOMaxNumber(String ssoMaxNumber) {
    	// Like the max time, the number is stored as an unparsed string.
    	SSOMaxNumberAttribute ssoMaxNumberAttribute = (SSOMaxNumberAttribute) createSamlObject(SSOMaxNumberAttribute.DEFAULT_ELEMENT_NAME);
    	ssoMaxNumberAttribute.setSSOMaxNumber(ssoMaxNumber);
	    return ssoMaxNumberAttribute;
	}
    
    public static RequestedAttributes generateRequestedAttributes() {
	    return (RequestedAttributes) createSamlObject(RequestedAttributes.DEFAULT_ELEMENT_NAME);
	}
    
    /**
     * A null value adds no AttributeValue child; any other value is stored through toString, so
     * Boolean.TRUE becomes "true". A null isRequired is passed on as is.
     */
    public static RequestedAttribute generateRequestedAttribute(String name, Boolean isRequired, Object value) {
    	RequestedAttribute reqAttr = (RequestedAttribute) createSamlObject(RequestedAttribute.DEFAULT_ELEMENT_NAME);
    	reqAttr.setName(name);
    	reqAttr.setIsRequired(isRequired);
    	if (value != null) {
    		reqAttr.getAttributeValues().add(generateRequestedAttributeValue(value.toString()));
    	}
    	return reqAttr;
    }
    
    public static RequestedAttributeValue generateRequestedAttributeValue(String value) {
    	RequestedAttributeValue attributeValue = (RequestedAttributeValue) createSamlObject(RequestedAttributeValue.DEFAULT_ELEMENT_NAME);
    	attributeValue.setValue(value);
	    return attributeValue;
	}
    
    public static AuthnRequest generateAuthnRequest() {
        return (AuthnRequest) createSamlObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
    }

    /**
     * Constructeur privé. Utilité en tant que factory
     */
    private SAMLElementFactory() {
	super();
    }

    public static ArtifactResolve generateArtifactResolve() {
	return (ArtifactResolve) createSamlObject(ArtifactResolve.DEFAULT_ELEMENT_NAME);
    }

    public static ArtifactResponse generateArtifactResponse() {
	return (ArtifactResponse) createSamlObject(ArtifactResponse.DEFAULT_ELEMENT_NAME);
    }

    public static Artifact generateArtifact() {
	return (Artifact) createSamlObject(Artifact.DEFAULT_ELEMENT_NAME);
    }

    /**
     * The secondary code is nested inside the top-level StatusCode rather than added beside it.
     * For example, a primary and a secondary code give Status > StatusCode(primary) >
     * StatusCode(secondary), while a null secondary leaves a single code.
     */
    public static Status generateStatus(String samlStatusCode, String samlSecondaryStatusCode) {
	Status status = (Status) createSamlObject(Status.DEFAULT_ELEMENT_NAME);

	StatusCode statusCode = (StatusCode) createSamlObject(StatusCode.DEFAULT_ELEMENT_NAME);
	statusCode.setValue(samlStatusCode);
	status.setStatusCode(statusCode);

	if (samlSecondaryStatusCode != null) {
	    StatusCode secondaryStatusCode = (StatusCode) createSamlObject(StatusCode.DEFAULT_ELEMENT_NAME);
	    secondaryStatusCode.setValue(samlSecondaryStatusCode);
	    statusCode.setStatusCode(secondaryStatusCode);
	}
	return status;
    }
    
}
