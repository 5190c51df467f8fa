package app.device;

import app.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationResponse extends MessageMeta {
	@SerializedName("dn")
	private DeviceName deviceName = new DeviceName();
	/**
	 * Stays -1 unless the JSON supplies uid.
	 */
	@SerializedName("uid")
	public int userId2 = -1;
	
	public DeviceRegistrationResponse() {
		threadId = "";
		userId = "";
	}
	
	public DeviceName getDeviceName() {
		return deviceName;
	}
	
	public int getUserId2() {
		return userId2;
	}
	
	/**
	 * Shares the other response's device name object instead of copying it.
	 */
	public void copyFrom(DeviceRegistrationResponse response) {
		super.copyFrom(response);
		this.userId2 = response.getUserId2();
		this.deviceName = response.getDeviceName();
	}
	
	/**
	 * Null, empty or invalid JSON leaves the defaults in place.
	 */
	public DeviceRegistrationResponse(String json) {
		if (json == null || json.isEmpty())
			return;
		
		if (NetworkUtil.isValidJson(json, DeviceRegistrationResponse.class)) {
			Gson gson = new Gson();
			DeviceRegistrationResponse parsed = gson.fromJson(json, DeviceRegistrationResponse.class);
			copyFrom(parsed);
		}
	}
}
