/*
 * JAXB binding for an extensions configuration document. A root ExtensionsConfiguration element
 * wraps one ExtensionsParameters element, which holds a list of ExtensionsParameter entries. Each
 * entry carries five child elements in a fixed order: a SAML name, an in/out mode, an HTTP name, a
 * maximum length and a regular expression. Field access lets JAXB read and write the protected
 * fields directly, while the getters and setters serve Java callers. Entries compare and hash by
 * value.
 */
package lu.sydaren.orely.api.saml.extensionsparameters;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the annotated fields themselves, so getter names such as getSAMLName have no
 * effect on element names. propOrder fixes the child order that is written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"extensionsParameters"}
)
@XmlRootElement( name = "ExtensionsConfiguration")
public class ExtensionsConfiguration implements Serializable {
    // The required flag is schema metadata. During unmarshalling it is enforced only if a schema
    // is attached to the unmarshaller.
    @XmlElement(name = "ExtensionsParameters",required = true)
    protected ExtensionsParameters extensionsParameters;

    // JAXB needs this no-argument constructor to create the root when it unmarshals.
    public ExtensionsConfiguration() {}

    /**
     * Gets the value of the extensionsParameters property.
     *
     * @return possible object is {@link ExtensionsParameters }
     */
    public ExtensionsParameters getExtensionsParameters() {
        return this.extensionsParameters;
    }

    /**
     * Sets the value of the extensionsParameters property.
     *
     * @param value allowed object is {@link ExtensionsParameters }
     */
    public void setExtensionsParameters(final ExtensionsParameters value) {
        this.extensionsParameters = value;
    }

    // The empty type name makes this an anonymous type nested inside its parent element, not a
    // named global type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(
        name = "",
        propOrder = {"extensionsParameter"}
    )
    public static class ExtensionsParameters implements Serializable {

        // There is no setter, so JAXB fills this field directly. It stays null until an element is
        // read or the getter is called.
        @XmlElement(
            name = "ExtensionsParameter"
        )
        protected List<ExtensionsParameter> extensionsParameter;

        /**
         * Gets the value of the extensionsParameter property.
         *
         * <p>This accessor method returns a reference to the live list, and not a snapshot. Therefore any modification
         * you make to the returned list will be present inside the JAXB object. This is why there is not a
         * {@code set} method for the extensionsParameter property.
         *
         * <p>For example, to add a new item, do as follows:
         *
         * <pre>
         * getExtensionsParameter().add(newItem);
         * </pre>
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link ExtensionsParameters.ExtensionsParameter }
         */
        public List<ExtensionsParameter> getExtensionsParameter() {
            // The list is created lazily, so callers get an empty list instead of null when no
            // entries were present.
            if (this.extensionsParameter == null) {
                this.extensionsParameter = new ArrayList<>();
            }

            return this.extensionsParameter;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(
            name = "",
            propOrder = {"samlName", "inOut", "httpName", "maxLength", "regExSyntax"}
        )
        public static class ExtensionsParameter implements Serializable{
            @XmlElement(name = "SAMLName", required = true)
            protected String samlName;

            @XmlElement(
                name = "InOut",
                required = true
            )
            protected String inOut;

            @XmlElement(name = "HTTPName", required = true)
            protected String httpName;

            // BigInteger holds any integer the XML supplies without overflow.
            @XmlElement(name = "MaxLength", required = true)
            protected BigInteger maxLength;

            @XmlElement(name = "RegExSyntax", required = true)
            protected String regExSyntax;

            // Needed by JAXB to create each entry while unmarshalling.
            public ExtensionsParameter(){

            }

            public String getSAMLName() {
                return this.samlName;
            }

            public void setSAMLName(final String value) {
                this.samlName = value;
            }

            public String getInOut() {
                return this.inOut;
            }

            public void setInOut(final String value) {
                this.inOut = value;
            }

            public String getHTTPName() {
                return this.httpName;
            }

            public void setHTTPName(final String value) {
                this.httpName = value;
            }

            public BigInteger getMaxLength() {
                return this.maxLength;
            }

            public void setMaxLength(final BigInteger value) {
                this.maxLength = value;
            }

            public String getRegExSyntax() {
                return this.regExSyntax;
            }

            public void setRegExSyntax(final String value) {
                this.regExSyntax = value;
            }

            @Override
            public boolean equals(final Object obj) {
                // Compares all five fields in turn; a null field matches only a null field, and
                // the getClass check keeps subclasses unequal.
                if (this == obj) {
                    return true;
                } else if (obj == null) {
                    return false;
                } else if (this.getClass() != obj.getClass()) {
                    return false;
                }

                ExtensionsParameter other = (ExtensionsParameter) obj;

                if (this.samlName == null) {
                    if (other.samlName != null) {
                        return false;
                    }
                } else if (!this.samlName.equals(other.samlName)) {
                    return false;
                }

                if (this.inOut == null) {
                    if (other.inOut != null) {
                        return false;
                    }
                } else if (!this.inOut.equals(other.inOut)) {
                    return false;
                }

                if (this.httpName == null) {
                    if (other.httpName != null) {
                        return false;
                    }
                } else if (!this.httpName.equals(other.httpName)) {
                    return false;
                }

                if (this.maxLength == null) {
                    if (other.maxLength != null) {
                        return false;
                    }
                } else if (!this.maxLength.equals(other.maxLength)) {
                    return false;
                }

                if (this.regExSyntax == null) {
                    if (other.regExSyntax != null) {
                        return false;
                    }
                } else if (!this.regExSyntax.equals(other.regExSyntax)) {
                    return false;
                }

                return true;
            }

            @Override
            public int hashCode() {
                // Uses the same five fields as equals, so equal entries hash alike, even though
                // they are visited in a different order. With every field null the result is
                // 17*31^5 = 486695567.
                int hash = 17;
                hash = hash * 31 + (this.samlName == null ? 0 : this.samlName.hashCode());
                hash = hash * 31 + (this.maxLength == null ? 0 : this.maxLength.hashCode());
                hash = hash * 31 + (this.regExSyntax == null ? 0 : this.regExSyntax.hashCode());
                hash = hash * 31 + (this.httpName == null ? 0 : this.httpName.hashCode());
                hash = hash * 31 + (this.inOut == null ? 0 : this.inOut.hashCode());
                return hash;
            }
        }
    }
}
