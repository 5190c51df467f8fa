/*
 * Serialises a user id and a device id, both boxed Longs, into a JSON string.
 */
package app.device;

import org.json.JSONObject;

import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class IdPair {

	private Long userId;
	private Long deviceId;
	
	/**
	 * A boxed Long allows null, and putOpt leaves a null id out of the JSON, so new IdPair(5L,
	 * null) yields only the user id key.
	 */
	public IdPair(Long userId, Long deviceId) {
		this.userId = userId;
		this.deviceId = deviceId;
	}

	public String toJson() {
		try {

			JSONObject json = new JSONObject();
			// deviceId
			json.putOpt(ResourceStrings.getString(ResourceIds.deviceId), this.deviceId);
			// userId
			json.putOpt(ResourceStrings.getString(ResourceIds.userId), this.userId);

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
