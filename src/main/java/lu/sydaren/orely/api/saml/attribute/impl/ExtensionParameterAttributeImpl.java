package lu.sydaren.orely.api.saml.attribute.impl;

import java.util.List;

import javax.xml.namespace.QName;

import lu.sydaren.orely.api.saml.Constants;
import lu.sydaren.orely.api.saml.attribute.ExtensionParameterAttribute;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * ExtensionParameter: one configured extension parameter, its SAML name being the element's local
 * name.
 * 
 */
public class ExtensionParameterAttributeImpl extends AbstractSAMLObject implements
		ExtensionParameterAttribute {

	/** Name */
	private String name;

	/** Value */
	private String value;

	protected ExtensionParameterAttributeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/**
	 * The element name of the extension parameter with the given SAML name.
	 */
	public static QName createQName(String samlName) {
		return new QName(Constants.LT_ASSERTION_NS, samlName, Constants.LT_10_PREFIX);
	}

	/** {@inheritDoc} */
	public String getName() {
		return name;
	}

	/** {@inheritDoc} */
	public void setName(String name) {
		this.name = prepareForAssignment(this.name, name);
	}

	/** {@inheritDoc} */
	public String getValue() {
		return value;
	}

	/** {@inheritDoc} */
	public void setValue(String value) {
		this.value = prepareForAssignment(this.value, value);
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		return null;
	}

}
