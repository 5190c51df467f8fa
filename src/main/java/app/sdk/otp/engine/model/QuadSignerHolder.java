package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class QuadSignerHolder {

	@SerializedName("otp")
	private String otp;
	@SerializedName("counter")
	private String counter;
	@SerializedName("algorithm")
	private String algorithm;
	@SerializedName("digits")
	private int digits;

	public QuadSignerHolder(String otp, String counter, String algorithm, int digits) {
		this.otp = otp;
		this.counter = counter;
		this.algorithm = algorithm;
		this.digits = digits;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
