package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;

/**
 *
 * The SubjectIdAttribute object carries the Subject-ID element.
 *
 */
public interface SubjectIdAttribute extends SAMLObject{

    /** Element local name. */
    String DEFAULT_ELEMENT_LOCAL_NAME = "Subject-ID";

    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", DEFAULT_ELEMENT_LOCAL_NAME, "sydaren");

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "Subject-IDAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName("urn:lu:sydaren:names:tc:SAML:2.0:assertion", TYPE_LOCAL_NAME, "sydaren");

    /**
     * get the subject id
     *
     * @return
     */
    public String getSubjectId();

    /**
     * Set the subject id
     *
     * @param subject
     */
    public void setSubjectId(String subject);
}
