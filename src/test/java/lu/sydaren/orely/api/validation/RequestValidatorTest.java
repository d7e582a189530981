/*
 * Checks the limits of RequestValidator: the time window around now within which an issue instant
 * is accepted, the SAML bindings it accepts and the SAML version it accepts.
 */
package lu.sydaren.orely.api.validation;

import static org.junit.Assert.assertThrows;

import lu.sydaren.orely.api.exceptions.InvalidValueException;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.junit.Test;

public class RequestValidatorTest {

	private final RequestValidator validator = new RequestValidator();

	@Test
	public void acceptsAnInstantInsideItsWindowOnly() throws Exception {
		// 100 s behind and 600 s ahead lie inside the 120 s behind and 660 s ahead that the
		// comment below works out; 180 s behind and 720 s ahead fall outside.
		validator.validateInstant(DateTime.now().minusSeconds(100));
		validator.validateInstant(DateTime.now().plusSeconds(600));
		// 60 s validity plus 60 s clock desync behind, 600 s plus 60 s ahead
		assertThrows(InvalidValueException.class, () -> validator.validateInstant(DateTime.now().minusSeconds(180)));
		assertThrows(InvalidValueException.class, () -> validator.validateInstant(DateTime.now().plusSeconds(720)));
	}

	@Test
	public void acceptsOnlyThePostAndSoapBindingsAndVersion20() throws Exception {
		// Only HTTP-POST and SOAP are accepted among the bindings, and only 2.0 among the versions
		// tried.
		validator.validateProtocol("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		validator.validateProtocol("urn:oasis:names:tc:SAML:2.0:bindings:SOAP");
		assertThrows(InvalidValueException.class, () -> validator.validateProtocol("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect"));
		validator.validateSAMLVersion(SAMLVersion.VERSION_20);
		assertThrows(InvalidValueException.class, () -> validator.validateSAMLVersion(SAMLVersion.VERSION_11));
	}
}
