/*
 * JAXB registry for this package that supplies a method creating an empty instance of each binding
 * class: the root configuration, the ExtensionsParameters wrapper and a single ExtensionsParameter
 * entry.
 */
package lu.sydaren.orely.api.saml.extensionsparameters;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    public ObjectFactory() {
    }

    public ExtensionsConfiguration createExtensionsConfiguration() {
        return new ExtensionsConfiguration();
    }

    public ExtensionsConfiguration.ExtensionsParameters createExtensionsConfigurationExtensionsParameters() {
        return new ExtensionsConfiguration.ExtensionsParameters();
    }

    public ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter createExtensionsConfigurationExtensionsParametersExtensionsParameter() {
        return new ExtensionsConfiguration.ExtensionsParameters.ExtensionsParameter();
    }
}
