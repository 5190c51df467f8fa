package app.sdk.otp.engine.model;

import com.google.gson.annotations.SerializedName;

import app.device.ActivationConfig;

/**
 * What the activation QR code told: client id, activation code and activation URL.
 */
public class ActivationInfo {

	@SerializedName("clientId")
	private String clientId;
	@SerializedName("activationCode")
	private String activationCode;
	@SerializedName("url")
	private String url;

	public ActivationInfo(ActivationConfig config) {
		this.clientId = config.getClientId();
		this.activationCode = config.getActivationCode();
		this.url = config.getUrl();
	}

	public String getClientId() {
		return clientId;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public String getUrl() {
		return url;
	}
}
