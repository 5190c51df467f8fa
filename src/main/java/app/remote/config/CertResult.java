package app.remote.config;

/**
 * The service URLs of an activation QR code or of a managed token.
 */
public class CertResult extends app.device.ServiceUrls {

	/**
	 * The activation URL, the key of the token's push entry in the engine's bundle.
	 */
	public String getToken() {
		return getActivationUrl();
	}

	/**
	 * The account server (management URL), which takes activations, transactions and
	 * configuration requests.
	 */
	public String getSessionId() {
		return getManagementUrl();
	}

	public String getText() {
		return getManagementUrl();
	}

	public String getUrl() {
		return getManagementUrl();
	}

	public String getPayload() {
		return getManagementUrl();
	}
}
