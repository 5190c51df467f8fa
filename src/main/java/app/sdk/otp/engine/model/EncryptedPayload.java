package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server message model, written and read as JSON through Gson.
 */
public class EncryptedPayload {

	@SerializedName("serial")
	private String serial;
	@SerializedName("cipher")
	private String cipher;

	public EncryptedPayload(String serial, String cipher) {
		this.serial = serial;
		this.cipher = cipher;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
