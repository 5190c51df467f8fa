package app.remote.config;

/**
 * The app's handle of a third-party token record: the engine's encrypted TokenHolder.
 */
public class RequestInfo extends app.device.TokenHolder {

	public RequestInfo() {
	}

	public RequestInfo(String value) {
		setToken(value);
	}

	public String getAccountName() {
		return getToken();
	}

	public String getName() {
		return getToken();
	}
}
