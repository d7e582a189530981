/*
 * Key store formats; each constant's name is used as the store type string.
 */
package lu.sydaren.orely.api.factory;

public enum KeyStoreType {
	JKS, PKCS12, PKCS11, JCEKS
}
