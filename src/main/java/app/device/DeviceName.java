package app.device;

import com.google.gson.annotations.SerializedName;

/**
 * Fields start empty, so keys absent from the JSON leave them empty, not null.
 */
public class DeviceName {
	@SerializedName("o")
	private String owner = "";
	@SerializedName("ml")
	private String label = "";
		
	public String getLabel() {
		return label;
	}
	
	public String getOwner() {
		return owner;
	}
}
