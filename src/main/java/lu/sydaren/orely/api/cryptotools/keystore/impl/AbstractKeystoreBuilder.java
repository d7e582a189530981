package lu.sydaren.orely.api.cryptotools.keystore.impl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractKeystoreBuilder implements IKeystoreBuilder {
	protected static final Logger LOGGER = Logger.getLogger(AbstractKeystoreBuilder.class);

	public static final String JKS = "JKS";
	public static final String PKCS12 = "PKCS12";
	public static final String PKCS11 = "PKCS11";
	public static final String JCEKS = "JCEKS";

	/**
	 * First Try  : getClass().getResourceAsStream(aFilePath), we accept "url" notation (i.e slash not backslash in path)
	 * Second try : new FileInputStream(aFilePath)
	 * @param aFilePath
	 * @throws FileNotFoundException
	 */
	protected InputStream getKeyStoreFileIS(String aFilePath) throws FileNotFoundException {
		try {
			InputStream is = null;
			String path = aFilePath;
			is = getClass().getResourceAsStream(path);
			// Class-relative lookup failed, so strip leading and trailing dots, then slashes:
			// "./keys/x.jks" becomes "keys/x.jks".
			if (is == null) { // it fails, take out first and last dots "." and slashes "/"
				path = StringUtils.strip(path, ".");
				path = StringUtils.strip(path, "/");

				is = getClass().getResourceAsStream(path);
			}
			if (is == null) { // it fails, take out first and last "\"
				path = StringUtils.strip(path, "\\");
				is = getClass().getResourceAsStream(path);
			}

			if (is == null) { // it fails, prepend a "\"
				is = getClass().getResourceAsStream("\\"+path);
			}
			
			// A leading slash makes the lookup relative to the classpath root instead of this
			// class's package.
			if (is == null) { // it fails, prepend a "/"
				is = getClass().getResourceAsStream("/"+path);
			}

			// The file system is tried with the original path, not the stripped one.
			if (is == null) { // it fails, just uses filepath then
				is = new FileInputStream(aFilePath);
			}
			return is;
		} catch (Exception e) {
			throw new FileNotFoundException("Cannot find keystore file "+aFilePath+": "+e.getMessage());
		}
	}

}
