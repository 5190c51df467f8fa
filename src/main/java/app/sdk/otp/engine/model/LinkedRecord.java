package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.device.DeviceType;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class LinkedRecord {

	@SerializedName("id")
	private long id;
	@SerializedName("serverKeys")
	private String[] serverKeys;
	@SerializedName("deviceType")
	private DeviceType deviceType;
	@SerializedName("serverTime")
	private long serverTime;

	public LinkedRecord(long id, String[] serverKeys, DeviceType deviceType, long serverTime) {
		this.id = id;
		this.serverKeys = serverKeys;
		this.deviceType = deviceType;
		this.serverTime = serverTime;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
