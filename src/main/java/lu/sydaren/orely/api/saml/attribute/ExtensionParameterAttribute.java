package lu.sydaren.orely.api.saml.attribute;

import org.opensaml.common.SAMLObject;

/**
 *
 * Name/value parameter used to customize the SAML request without changing the schema.
 *
 */
public interface ExtensionParameterAttribute extends SAMLObject{


    /**
     * get the name
     *
     * @return
     */
    public String getName();

    /**
     * Set the name
     *
     * @param name
     */
    public void setName(String name);

    /**
     * get the value
     *
     * @return
     */
    public String getValue();

    /**
     * Set the value
     *
     * @param value
     */
    public void setValue(String value);
}
