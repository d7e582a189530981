/*
 * Carries the single sign-on settings passed to RequestBuilder.setSso, where the allowed flag
 * becomes ForceAuthn's negation and the max time and max number are written as decimal text into
 * the request extensions. All three values can be changed through the setters after construction.
 */
package lu.sydaren.orely.api.service;

import java.io.Serializable;

public class SSOParameters implements Serializable {
    private static final long serialVersionUID = 1L;

	private boolean ssoAllowed;
	private int ssoMaxTime = 0;
	private int ssoMaxNumber = 0;
	
	/**
	 * Preset with SSO off and both limits 0; passed to setSso it yields ForceAuthn true.
	 */
	public static final SSOParameters FORBID = new SSOParameters(false, 0, 0);

	public SSOParameters(boolean ssoAllowed, int ssoMaxTime, int ssoMaxNumber) {
		setSsoAllowed(ssoAllowed);
		setSsoMaxTime(ssoMaxTime);
		setSsoMaxNumber(ssoMaxNumber);
	}

	public boolean isSsoAllowed() {
		return ssoAllowed;
	}

	public void setSsoAllowed(boolean ssoAllowed) {
		this.ssoAllowed = ssoAllowed;
	}

	public int getSsoMaxTime() {
		return ssoMaxTime;
	}

	public void setSsoMaxTime(int ssoMaxTime) {
		this.ssoMaxTime = ssoMaxTime;
	}

	public int getSsoMaxNumber() {
		return ssoMaxNumber;
	}

	public void setSsoMaxNumber(int ssoMaxNumber) {
		this.ssoMaxNumber = ssoMaxNumber;
	}

	@Override
	public String toString() {
		return "SSOParameters [ssoAllowed=" + ssoAllowed + ", ssoMaxTime=" + ssoMaxTime + ", ssoMaxNumber=" + ssoMaxNumber + "]";
	}
}
