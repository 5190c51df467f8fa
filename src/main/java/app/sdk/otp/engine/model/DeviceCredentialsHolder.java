package app.sdk.otp.engine.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Key-generation request: the registration data echoed back with the device credentials.
 */
public class DeviceCredentialsHolder {

	@SerializedName("region")
	private String region;
	@SerializedName("host")
	private String host;
	@SerializedName("label")
	private String label;
	@SerializedName("secret")
	private String secret;
	@SerializedName("status")
	private Object status;
	@SerializedName("server")
	private Object server;
	@SerializedName("endpoint")
	private Object endpoint;

	public DeviceCredentialsHolder(RegistrationResponse response, String secret, Object status, Object server,
								   Object endpoint) {
		this.region = response.getRegion();
		this.host = response.getHost();
		this.label = response.getLabelValue();
		this.secret = secret;
		this.status = status;
		this.server = server;
		this.endpoint = endpoint;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
