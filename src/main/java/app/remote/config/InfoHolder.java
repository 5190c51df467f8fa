package app.remote.config;

/**
 * A decrypted third-party token record.
 */
public class InfoHolder extends app.device.ConfigRecord {

	/**
	 * The number of digits of the token's codes.
	 */
	public int getStatusCode() {
		return getStatusInfo().getPriority();
	}

	public boolean isVerified() {
		return isBackupEnabled();
	}

	/**
	 * The account label of the otpauth URI.
	 */
	public String getServerUrl() {
		return getStatusInfo().getLabel();
	}

	/**
	 * The issuer of the otpauth URI.
	 */
	public String getDomain() {
		return getStatusInfo().getSource();
	}

	public String getDeviceId() {
		return getFingerprint();
	}

	public int getServiceType() {
		return getStatusInfo().getType();
	}

	/**
	 * The sync server of the token. A third-party record (an otpauth URI) names none, so this is
	 * empty and callers refuse it.
	 */
	public String getToken() {
		return "";
	}
}
