/*
 * Builds a typed, timestamped request body that is identified either by an app id or by a client
 * id plus authentication code, depending on which constructor was used.
 */
package app.device;

import org.json.JSONObject;

import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class RequestPayload {

	private String appId;
	private String clientId;
	private String authenticationCode;
	private String type;
	private long timestamp;
	
	/**
	 * appId stays null here, so toJson writes the credential pair.
	 */
	public RequestPayload(String clientId, String authenticationCode, String type, long timestamp) {
		this.clientId = clientId;
		this.authenticationCode = authenticationCode;
		this.type = type;
		this.timestamp = timestamp;
	}
	
	public RequestPayload(String appId, String type, long timestamp) {
		this.appId = appId;
		this.type = type;
		this.timestamp = timestamp;
	}
	
	
	public String toJson() {
		try {
			
			JSONObject json = new JSONObject();

			// A non-empty appId takes precedence. With the three-argument constructor and appId
			// "", the credential fields are null and putOpt drops them, leaving only type and
			// timestamp.
			if (this.appId != null && this.appId.length() > 0) {
				// appId
				json.putOpt(ResourceStrings.getString(ResourceIds.appId), this.appId);
			}
			else {
				// clientId
				json.putOpt(ResourceStrings.getString(ResourceIds.clientId), this.clientId);
				// authenticationCode
				json.putOpt(ResourceStrings.getString(ResourceIds.authenticationCode), this.authenticationCode);
			}
			
			// type
			json.putOpt(ResourceStrings.getString(ResourceIds.type), this.type);
			// timestamp
			json.putOpt(ResourceStrings.getString(ResourceIds.timestamp), this.timestamp);
			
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
