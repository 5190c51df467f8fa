/*
 * Parses the server's activation reply into a token, an activation id, an expiration and a nested
 * payload object, and isValid reports whether all four arrived. The constructor parses
 * immediately. Missing keys become "", null or UNSET_VALUE instead of throwing, so callers must
 * check isValid before trusting the getters.
 */
package app.device;

import org.json.JSONObject;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class ActivationResponse extends ResponseBase {

	private String token;
	private String activationId;
	/**
	 * UNSET_VALUE, -1, marks an expiration that was never read.
	 */
	private long expiration = UNSET_VALUE;
	private JSONObject payload;

	public ActivationResponse(String json) {
		parse(json);
	}
	
	public String getActivationId() {
		return this.activationId;
	}
	
	public long getExpiration() {
		return this.expiration;
	}
	
	public String getToken() {
		return this.token;
	}
	
	public JSONObject getPayload() {
		return this.payload;
	}
	
	public boolean isValid() {
		// invalid if no token
		// invalid if no activation id
		// invalid if no payload
		// invalid if expiration == UNSET_VALUE
		
		if (this.token == null || this.token.isEmpty()) {
			return false;
		}
		if (this.activationId == null || this.activationId.isEmpty()) {
			return false;
		}
		// A payload that is present but has no keys, such as {}, counts as missing.
		if (this.payload == null || !this.payload.keys().hasNext()) {
			return false;
		}
		// parse uses UNSET_VALUE as the optLong fallback, so a reply that sends expiration -1
		// looks the same as one that omits it and is rejected here.
		if (this.expiration == UNSET_VALUE) {
			return false;
		}
		
		return true;
	}

	public void parse(String json) {
		
		try {
			// Only malformed JSON throws here; every key below is read with an opt method, so its
			// absence never throws.
			JSONObject object = new JSONObject(json);
		
			// token
			token = object.optString(ResourceStrings.getString(ResourceIds.token));
			// activation id
			activationId = object.optString(ResourceStrings.getString(ParamKeys.s_activationId));
			// payload
			payload = object.optJSONObject(ResourceStrings.getString(ResourceIds.payload));
			// expiration
			expiration = object.optLong(ResourceStrings.getString(ResourceIds.expiration), UNSET_VALUE);
			
			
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
