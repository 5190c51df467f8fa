package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class ExportPayload {

	@SerializedName("deviceKey")
	private String deviceKey;
	@SerializedName("code")
	private String code;

	public ExportPayload(String deviceKey, String code) {
		this.deviceKey = deviceKey;
		this.code = code;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
