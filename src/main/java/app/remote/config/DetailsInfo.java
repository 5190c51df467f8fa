package app.remote.config;

/**
 * A decrypted managed-token record.
 */
public class DetailsInfo extends app.device.SyncRecord {

	/**
	 * The record is known by its timestamp (the gateway finds a token by it).
	 */
	public String getId() {
		return String.valueOf(getTimestamp());
	}

	/**
	 * The token's serial, which the app keeps as the account's device id.
	 */
	public String getDeviceId() {
		return getTokenSerial();
	}

	public long getExpiration() {
		return getTimestamp();
	}

	public long getTime() {
		return getTimestamp();
	}

	public app.session.SessionCredentials getPush() {
		return getStats().getCredentials();
	}

	public CertResult getCertResult() {
		CertResult result = new CertResult();
		result.setDeviceUrl(getServiceUrls().getDeviceUrl());
		result.setActivationUrl(getServiceUrls().getActivationUrl());
		result.setManagementUrl(getServiceUrls().getManagementUrl());
		result.setDskppUrl(getServiceUrls().getDskppUrl());
		return result;
	}

	public Status getStatus() {
		return new Status();
	}

	public Timer getTimer() {
		return new Timer();
	}

	/**
	 * The token's OTP state: digits, backup flag, lock timeout and serial.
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

	/**
	 * Seconds left until the record's expiration time.
	 */
	public class Timer {
		public int getRemaining() {
			return (int) Math.max(0, getExpiration() - System.currentTimeMillis() / 1000L);
		}
	}
}
