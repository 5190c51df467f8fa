/*
 * Packs a client id and an authentication code into a JSON string under two keys looked up from
 * ResourceIds; putOpt skips nulls, so a null value is simply omitted.
 */
package app.device;

import org.json.JSONObject;

import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class CredentialPair {

	private String clientId;
	private String authenticationCode;

	public CredentialPair(String clientId, String authenticationCode) {
		this.clientId = clientId;
		this.authenticationCode = authenticationCode;
	}

	public String toJson() {
		try {

			JSONObject json = new JSONObject();
			// clientID
			json.putOpt(ResourceStrings.getString(ResourceIds.clientId), this.clientId);
			// authenticationCode
			json.putOpt(ResourceStrings.getString(ResourceIds.authenticationCode), this.authenticationCode);

			return json.toString();

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable, checked or not, reaches
		// the caller of toJson unchanged.
		throw (T) thrown;
	}

}
