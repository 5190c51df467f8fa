package app.remote.config;

/**
 * The service URLs of an activation QR code.
 */
public class CertResult extends app.device.ServiceUrls {

	public String getSessionId() {
		return getActivationUrl();
	}

	public String getToken() {
		return getDeviceUrl();
	}

	public String getText() {
		return getDeviceUrl();
	}

	public String getUrl() {
		return getManagementUrl();
	}

	public String getPayload() {
		return getManagementUrl();
	}
}
