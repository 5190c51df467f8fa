/*
 * Serialises a delete instruction as JSON: the client id under the appId key, the authentication
 * code under the code key, and the action, which the only constructor fixes to ActionType.DELETE.
 */
package app.device;

import org.json.JSONObject;

import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class DeleteRequest {
	
	private String clientId;
	private String authenticationCode;
	private ActionType action;

	public DeleteRequest(String clientId, String authenticationCode) {
		this.clientId = clientId;
		this.authenticationCode = authenticationCode;
		this.action = ActionType.DELETE;
	}
	
	public String toJson() {
		try {
			
			JSONObject json = new JSONObject();
			
			json.putOpt(ResourceStrings.getString(ResourceIds.appId), this.clientId);
			json.putOpt(ResourceStrings.getString(ResourceIds.code), this.authenticationCode);
			// The enum constant is stored as an object. putOpt omits clientId or code when they
			// are null, but the action is non-null from the constructor and is always written.
			json.putOpt(ResourceStrings.getString(ResourceIds.action), this.action);
			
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
