package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class OtpRequest {

	@SerializedName("serial")
	private String serial;
	@SerializedName("otp")
	private String otp;

	public OtpRequest(String serial, String otp) {
		this.serial = serial;
		this.otp = otp;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
