/**
 * Places every element bound in this package in one namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://www.sydaren.lu", elementFormDefault = XmlNsForm.QUALIFIED)
package lu.sydaren.orely.api.saml.extensionsparameters;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
