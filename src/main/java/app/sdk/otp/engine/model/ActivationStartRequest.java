package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.device.ActivationConfig;

/**
 * First activation request: the client id of the QR code and the timestamp of the device entry.
 */
public class ActivationStartRequest {

	@SerializedName("clientId")
	private String clientId;
	@SerializedName("timestamp")
	private long timestamp;

	public ActivationStartRequest(ActivationConfig config, long timestamp) {
		this.clientId = config.getClientId();
		this.timestamp = timestamp;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
