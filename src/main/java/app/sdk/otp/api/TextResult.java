package app.sdk.otp.api;

/**
 * A text result the engine fills in.
 */
public class TextResult {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
