package app.remote.config;

/**
 * The app's handle of a managed-token record: the engine's encrypted TextValue.
 */
public class SessionInfo extends app.device.TextValue {

	public SessionInfo() {
	}

	public SessionInfo(String value) {
		setValue(value);
	}

	public String getId() {
		return getValue();
	}

	public String getName() {
		return getValue();
	}

	public void setAccountName(String value) {
		setValue(value);
	}
}
