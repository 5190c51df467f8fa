package app.remote.config;

/**
 * The app's handle of the engine's encrypted bundle (PIN, server time, push entries).
 */
public class RequestData extends app.device.StringHolder {

	public RequestData() {
	}

	public RequestData(String value) {
		setValue(value);
	}

	public String getData() {
		return getValue();
	}

	public String getDeviceId() {
		return getValue();
	}
}
