package app.device;

/**
 * Mutable box for passing a string in or out. It starts empty, though setValue accepts null.
 */
public class StringHolder {
	private String value = null;

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		value = newValue;
	}

	public StringHolder() {
		value = "";
	}
}
