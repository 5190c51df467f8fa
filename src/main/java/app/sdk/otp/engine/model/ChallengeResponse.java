package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class ChallengeResponse {

	@SerializedName("challenge")
	private String challenge;
	@SerializedName("otp")
	private String otp;
	@SerializedName("serial")
	private String serial;
	@SerializedName("flag")
	private int flag;

	public ChallengeResponse(String challenge, String otp, String serial, int flag) {
		this.challenge = challenge;
		this.otp = otp;
		this.serial = serial;
		this.flag = flag;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
