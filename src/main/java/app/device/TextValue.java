/*
 * Wraps one mutable string that starts as "" rather than null.
 */
package app.device;

public class TextValue {
	
	private String value;

	public TextValue() {
		this.value = null;
		this.value = "";
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
