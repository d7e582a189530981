/*
 * Holds one requested attribute as a name, a required flag and a value of any type, and names
 * three custom attribute URNs as constants. The object is Serializable, so it can be stored or
 * sent in serialized form. Equality and hashing both use all three fields and accept null in each,
 * so two instances with the same name, flag and value count as one in sets and maps. toString
 * shortens long values so that log lines stay bounded.
 */
package lu.sydaren.orely.api.saml.auth;

import java.io.Serializable;

public class CustomRequestedAttribute implements Serializable {
    /**
     * Kept fixed at 1 so that serialized instances stay readable while the set of fields is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    /*
    * Declared Custom Attributes
    * */
    //urn:sydaren:names:tc:SAML:2.0:attribute:fullCertificate
    public static final String FULL_CERTIFICATE_KEY = "urn:sydaren:names:tc:SAML:2.0:attribute:fullCertificate";

    //urn:sydaren:names:tc:SAML:2.0:attribute:DSSRequest
    public static final String DSS_SIGNATURE_REQUEST_KEY = "urn:sydaren:names:tc:SAML:2.0:attribute:DSSRequest";

    public static final String TSP_ID_KEY = "urn:sydaren:names:tc:SAML:2.0:attribute:TSP-ID";

    private String name;
    /**
     * The FALSE default is always overwritten by the only constructor, so passing null leaves the
     * flag null; equals and hashCode both handle that case.
     */
    private Boolean isRequired = Boolean.FALSE;
    private Object value;

    //Constructors
    public CustomRequestedAttribute(final String aName, final Boolean isNewRequired, final Object aValue){
        name = aName;
        isRequired = isNewRequired;
        value = aValue;
    }

    //Getters and Setters
    public final String getName() {
        return name;
    }
    public final void setName(String aName) {
        name = aName;
    }

    public final Boolean getIsRequired(){
        return isRequired;
    }
    public final void setIsRequired(Boolean isRequiredNewValue){
        isRequired = isRequiredNewValue;
    }

    public final Object getValue() {
        return value;
    }
    public final void setValue(Object aValue) {
        value = aValue;
    }

    @Override
    public String toString(){
        // A value whose string form is longer than 200 characters prints as its first 200
        // characters plus four dots, so a 250-character value shows 200. A null value prints as
        // "null".
        return "CustomRequestedAttribute [name=" + name
                + ", isRequired=" + isRequired
                + ", value=" + (value != null && value.toString().length() > 200 ? value.toString().substring(0,200)+"...." : value)
                + "]";
    }

    @Override
    public int hashCode(){
        final int prime = 859;
        // The flag's hash is added to 859 without multiplying; the name and value hashes are then
        // folded in. With the flag FALSE (hash 1237) and null name and value: 859+1237=2096,
        // 859*2096=1800464, 859*1800464=1546598576.
        int result = prime;
        result += ((isRequired == null) ? 0 : isRequired.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj){
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()){
            return false;
        }

        // The getClass check above means a subclass instance never equals a plain one. From here
        // each field is compared, and null counts as equal only to null.
        CustomRequestedAttribute other = (CustomRequestedAttribute) obj;

        if (isRequired == null) {
            if (other.isRequired != null) {
                return false;
            }
        } else if (!isRequired.equals(other.isRequired)) {
            return false;
        }

        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }

        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }

        return true;
    }
}
