/*
 * Reads the extensions configuration once, when this class is initialized, and keeps it in a
 * static field that the lookup methods share. The configuration is loaded from the classpath
 * resource ExtensionsConfiguration.xml and checked against xsd/ExtensionsConfiguration.xsd. If
 * either resource is missing or the document fails validation, an unchecked
 * SAMLEngineRuntimeException is thrown out of class initialization. The lookups return the stored
 * entries without copying them.
 */
package lu.sydaren.orely.api.saml.extensionsparameters;

import java.net.URL;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import lu.sydaren.orely.api.exceptions.SAMLEngineRuntimeException;
import lu.sydaren.orely.api.saml.SAMLProcessor;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ExtensionsParametersUtil {
    private static final Logger LOGGER = Logger.getLogger(ExtensionsParametersUtil.class);
    public static final String OFF = "OFF";
    public static final String IN = "IN";
    public static final String OUT = "OUT";
    public static final String IN_OUT = "IN_OUT";

    /**
     * Runs during class initialization. If it throws, the first use of the class fails with
     * ExceptionInInitializerError and every later use fails with NoClassDefFoundError. The loader
     * also assigns this field before returning the same object.
     */
    private static ExtensionsConfiguration extensionsConfiguration = loadExtensionsConfiguration();

    private static ExtensionsConfiguration loadExtensionsConfiguration() {
        try {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Both resources are resolved through SAMLProcessor's class loader, not the loader of
            // this class.
            URL schemaPath = SAMLProcessor.class.getClassLoader().getResource("xsd/ExtensionsConfiguration.xsd");
            if (schemaPath == null) {
                // A missing schema is raised as SAXException and a missing document as
                // JAXBException, so each reaches its own catch branch and its own log message
                // below.
                throw new SAXException("Unable to load xsd/ExtensionsConfiguration.xsd from classpath");
            } else {
                Schema schema = schemaFactory.newSchema(schemaPath);
                URL xmlPath = SAMLProcessor.class.getClassLoader().getResource("ExtensionsConfiguration.xml");
                if (xmlPath == null) {
                    throw new JAXBException("Unable to load ExtensionsConfiguration.xml from classpath");
                } else {
                    JAXBContext jaxbContext = JAXBContext.newInstance(ExtensionsConfiguration.class);

                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    // With the schema attached, unmarshal validates the document. A document that
                    // breaks the schema raises a JAXBException, which ends in the first catch
                    // branch.
                    jaxbUnmarshaller.setSchema(schema);
                    extensionsConfiguration = (ExtensionsConfiguration) jaxbUnmarshaller.unmarshal(xmlPath);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Registered the following SAML Extensions:");
                        for (ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter extensions : extensionsConfiguration.getExtensionsParameters().getExtensionsParameter()) {
                            LOGGER.debug("[SAMLName=" + extensions.getSAMLName() + ",InOut=" + extensions.getInOut() + ",MaxLength=" + extensions.getMaxLength() + ",HTTPName=" + extensions.getHTTPName() + ",RegEx=" + extensions.getRegExSyntax() + "]");
                        }
                    }
                    return extensionsConfiguration;
                }
            }
        } catch (JAXBException e) {
            // Both checked failures are logged at fatal level and rethrown unchecked, because a
            // static initializer cannot throw checked exceptions.
            LOGGER.fatal("Problem during the initialization of the Bootstrap (ExtensionsConfiguration.xml). Message : " + e.getMessage(), e);
            throw new SAMLEngineRuntimeException("Error initializing Open SAML", e);
        } catch (SAXException se) {
            LOGGER.fatal("Problem during the initialization of the Bootstrap (ExtensionsConfiguration.xsd). Message : " + se.getMessage(), se);
            throw new SAMLEngineRuntimeException("Error initializing Open SAML", se);
        }

    }

    public static List<ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter> getAllExtensionsParameters() {
        // Returns the shared live list, so any change a caller makes is seen by every later
        // lookup.
        return extensionsConfiguration.getExtensionsParameters().getExtensionsParameter();
    }

    public static ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter getExtensionsParameterBySAMLName(String samlName) throws IllegalArgumentException {
        // Linear scan that returns the first match, so with duplicate SAML names the earliest
        // entry wins. A null argument matches nothing and falls through to the exception.
        for (ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter extensionsParameter : extensionsConfiguration.getExtensionsParameters().getExtensionsParameter()) {
            if (extensionsParameter.getSAMLName().equals(samlName)) {
                return extensionsParameter;
            }
        }
        throw new IllegalArgumentException("Unknown extension parameters with the name in SAML " + samlName);
    }
}
