/*
 * Describes the device's manufacturer, model, start date and platform, filled by setters, by Gson
 * through the SerializedName keys, or by parse from a JSON string.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

/**
 * There is no constructor, so all four fields stay null until parse or a setter runs.
 */
public class DeviceInfo {

	@SerializedName("a")
	private String manufacturer;
	@SerializedName("b")
	private String model;
	@SerializedName("c")
	private String startDate;
	@SerializedName("d")
	private String platform;
	
	public String getPlatform(){
		return this.platform;
	}
	public String getManufacturer(){
		return this.manufacturer;
	}
	
	public String getModel(){
		return this.model;
	}
	
	public String getStartDate(){
		return this.startDate;
	}
	
	/**
	 * Unlike the request classes, parse declares JSONException for malformed input instead of
	 * rethrowing it unchecked. Keys are read with optString, so a missing key sets its field to
	 * "".
	 */
	public void parse(String json) throws JSONException {
		
		JSONObject object = new JSONObject(json);
		
		setManufacturer(object.optString(ResourceStrings.getString(ParamKeys.s_manufacturer)));
		setModel(object.optString(ResourceStrings.getString(ResourceIds.model)));
		setStartDate(object.optString(ResourceStrings.getString(ParamKeys.s_startDate)));
		setPlatform(object.optString(ResourceStrings.getString(ResourceIds.platform)));
		
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public void setModel(String model) {
		this.model = model;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
