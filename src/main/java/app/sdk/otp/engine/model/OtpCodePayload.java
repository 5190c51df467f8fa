package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class OtpCodePayload {

	@SerializedName("serial")
	private String serial;
	@SerializedName("code")
	private String code;

	public OtpCodePayload(String serial, String code) {
		this.serial = serial;
		this.code = code;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
