/*
 * Groups four endpoint URLs (device, activation, management and dskpp) for Gson mapping and plain
 * access; each starts as "", so unset URLs are empty rather than null.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

public class ServiceUrls {

	@SerializedName("a")
	private String deviceUrl;
	@SerializedName("b")
	private String activationUrl;
	@SerializedName("c")
	private String managementUrl;
	@SerializedName("d")
	private String dskppUrl;
	
	public ServiceUrls() {
		this.deviceUrl = "";
		this.activationUrl = "";
		this.managementUrl = "";
		this.dskppUrl = "";
	}
	
	public String getActivationUrl() {
		return this.activationUrl;
	}
	public String getDeviceUrl() {
		return this.deviceUrl;
	}
	public String getDskppUrl() {
		return this.dskppUrl;
	}
	public String getManagementUrl() {
		return this.managementUrl;
	}
	
	/**
	 * ActivationConfig fills this from the top-level url and fills the others from its optional
	 * urls object.
	 */
	public void setActivationUrl(String url) {
		this.activationUrl = url;
	}
	public void setDeviceUrl(String url) {
		this.deviceUrl = url;
	}
	public void setDskppUrl(String url) {
		this.dskppUrl = url;
	}
	public void setManagementUrl(String url) {
		this.managementUrl = url;
	}
	
}
