package lu.sydaren.orely.api.saml.auth;

import java.io.Serializable;

/**
 * Name and value of one attribute read from a SAML response; the counterpart of
 * CustomRequestedAttribute.
 */
public class CustomResponseAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Object value;

    public CustomResponseAttribute(final String aName, final Object aValue) {
        name = aName;
        value = aValue;
    }

    public final String getName() {
        return name;
    }

    public final Object getValue() {
        return value;
    }
}
