/*
 * Serialises a client id, an authentication code and a device id into one JSON string, each under
 * a key looked up through ResourceStrings from ResourceIds; putOpt leaves null values out.
 */
package app.device;

import org.json.JSONObject;

import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class DeviceCredentials {

	private String clientId;
	private String authenticationCode;
	private String deviceId;

	/**
	 * The deviceId argument is written under ResourceIds.deviceCode, so consumers must look it up
	 * under that key.
	 */
	public DeviceCredentials(String clientId, String authenticationCode, String deviceId) {
		this.clientId = clientId;
		this.authenticationCode = authenticationCode;
		this.deviceId = deviceId;
	}

	public String toJson() {
		try {

			JSONObject json = new JSONObject();
			// clientID
			json.putOpt(ResourceStrings.getString(ResourceIds.clientId), this.clientId);
			// authenticationCode
			json.putOpt(ResourceStrings.getString(ResourceIds.authenticationCode), this.authenticationCode);
			// deviceId
			json.putOpt(ResourceStrings.getString(ResourceIds.deviceCode), this.deviceId);

			// A failure while building the object is rethrown unchecked, so toJson declares no
			// exception.
			return json.toString();

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
