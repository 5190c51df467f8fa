package app.remote.config;

/**
 * The parsed fields of an otpauth URI.
 */
public class StatusInfo extends app.device.StatusInfo {

	/**
	 * The account label.
	 */
	public void setFirstPart(String part) {
		setLabel(part);
	}

	/**
	 * The Base32 secret.
	 */
	public void setSecondPart(String part) {
		setDetail(part);
	}

	/**
	 * The issuer.
	 */
	public void setThirdPart(String part) {
		setSource(part);
	}
}
