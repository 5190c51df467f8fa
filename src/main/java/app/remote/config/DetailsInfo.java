package app.remote.config;

/**
 * A decrypted managed-token record.
 */
public class DetailsInfo extends app.device.SyncRecord {

	/**
	 * The timestamp of the token's push entry, which the server knows the device by (and which
	 * the engine uses as the counter of its replies).
	 */
	public long getTimestamp() {
		return getElapsed();
	}

	public long getTime() {
		return getElapsed();
	}

	/**
	 * The record's id: its timestamp as text.
	 */
	public String getId() {
		return String.valueOf(getElapsed());
	}

	/**
	 * The token's serial, which the app keeps as the account's device id.
	 */
	public String getDeviceId() {
		return getTokenSerial();
	}

	/**
	 * The region that the server's reply named when activation completed.
	 */
	public String getIssuer() {
		return getNote();
	}

	/**
	 * The service URLs, whose activation URL keys the token's push entry.
	 */
	public CertResult getPush() {
		return getCertResult();
	}

	public CertResult getCertResult() {
		CertResult result = new CertResult();
		result.setActivationUrl(getServiceUrls().getActivationUrl());
		result.setDeviceUrl(getServiceUrls().getDeviceUrl());
		result.setDskppUrl(getServiceUrls().getDskppUrl());
		result.setManagementUrl(getServiceUrls().getManagementUrl());
		return result;
	}

	public Status getStatus() {
		return new Status();
	}

	/**
	 * The token's OTP state: code digits, the other-device flag, the lock timeout that makes the
	 * flag mandatory, and the serial.
	 */
	public class Status {
		public int getCode() {
			return getOtpSettings().getCodeDigits();
		}

		public boolean isVerified() {
			return getOtpSettings().isEnabled();
		}

		public int getAttempts() {
			return getOtpSettings().getTimeout();
		}

		public String getSerial() {
			return getTokenSerial();
		}
	}
}
