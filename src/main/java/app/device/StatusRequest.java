/*
 * Serialises an authentication status report: client id, authentication code, app id and an
 * integer status. Once DeviceFlags has finished initialising, it also adds the device's rooted,
 * verified and developer-mode flags.
 */
package app.device;

import org.json.JSONObject;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class StatusRequest {
	
	private String clientId;
	private String authenticationCode;
	private String appId;
	private int status;

	public StatusRequest(String clientId, String authenticationCode, String appId, int status) {
		this.clientId = clientId;
		this.authenticationCode = authenticationCode;
		this.appId = appId;
		this.status = status;
	}
	
	public String toJson() {
		try {
			
			JSONObject json = new JSONObject();
			
			// clientId
			json.putOpt(ResourceStrings.getString(ResourceIds.clientId), this.clientId);
			// authenticationCode
			json.putOpt(ResourceStrings.getString(ParamKeys.s_authenticationCode), this.authenticationCode);
			// appId
			json.putOpt(ResourceStrings.getString(ResourceIds.appId), this.appId);
			// status
			json.putOpt(ResourceStrings.getString(ParamKeys.s_authenticationStatus), this.status);
			
			// Before the initialize callback sets DeviceFlags.ready, or after reset, the flags
			// object is omitted entirely instead of sending the default false values.
			if (DeviceFlags.ready) {
				
				JSONObject flags = new JSONObject();
				
				// The values are read when toJson runs, not when the request is constructed, so
				// serialising the same request later can report different flags.
				flags.putOpt(ResourceStrings.getString(ResourceIds.rootedFlag), DeviceFlags.rootedDevice);
				flags.putOpt(ResourceStrings.getString(ResourceIds.verifiedFlag), DeviceFlags.verified);
				flags.putOpt(ResourceStrings.getString(ResourceIds.developerModeFlag), DeviceFlags.developerMode);
				
				json.put(ResourceStrings.getString(ResourceIds.flags), flags);
			}
			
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
