package lu.sydaren.orely.api.saml.attribute;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;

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
    QName DEFAULT_ELEMENT_NAME = new QName(Constants.LT_ASSERTION_NS, DEFAULT_ELEMENT_LOCAL_NAME, Constants.LT_10_PREFIX);

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "Subject-IDAbstractType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName(Constants.LT_ASSERTION_NS, TYPE_LOCAL_NAME, Constants.LT_10_PREFIX);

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
