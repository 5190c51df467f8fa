package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Server reply to the app registration step.
 */
public class RegistrationResponse {

	@SerializedName("status")
	private String status;
	@SerializedName("region")
	private String region;
	@SerializedName("host")
	private String host;
	@SerializedName("label")
	private String labelValue;

	public RegistrationResponse(String json) {
		RegistrationResponse parsed = new Gson().fromJson(json, RegistrationResponse.class);
		if (parsed != null) {
			this.status = parsed.status;
			this.region = parsed.region;
			this.host = parsed.host;
			this.labelValue = parsed.labelValue;
		}
	}

	public boolean isValid() {
		return status != null && !status.isEmpty();
	}

	public String getStatus() {
		return status;
	}

	public String getRegion() {
		return region;
	}

	public String getHost() {
		return host;
	}

	public String getLabelValue() {
		return labelValue;
	}
}
