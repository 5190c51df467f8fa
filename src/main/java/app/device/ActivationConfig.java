/*
 * Parses an activation JSON string into a client id, an activation code, an activation URL and a
 * ServiceUrls bundle, and isValid then checks that all of them are present. The constructor runs
 * parse at once, so malformed text or a missing url key throws out of the constructor. Absent
 * optional keys only leave empty strings, which isValid later rejects. Checked JSON errors leave
 * parse unchecked through the local sneakyThrow.
 */
package app.device;

import org.json.JSONObject;

import app.config.ParamKeys;
import app.sdk.core.client.text.ResourceStrings;

public class ActivationConfig extends ResponseBase {
	
	private String clientId;
	private String activationCode;
	private String url;
	private ServiceUrls urls;
	
	public ActivationConfig(String json) {
		parse(json);
	}
	
	public String getActivationCode() {
		return this.activationCode;
	}

	public String getClientId() {
		return this.clientId;
	}

	public ServiceUrls getServiceUrls() {
		return this.urls;
	}

	public String getUrl() {
		return this.url;
	}
	

	/**
	 * Any empty string fails the check, so a missing clientId key, which optString turns into "",
	 * makes the whole config invalid.
	 */
	public boolean isValid() {
		// needs clientId
		// needs activationCode
		// needs url
		// needs urls
		
		if (this.clientId == null || this.clientId.isEmpty()) {
			return false;
		}
		if (this.activationCode == null || this.activationCode.isEmpty()) {
			return false;
		}
		if (this.url == null || this.url.isEmpty()) {
			return false;
		}
		if (this.urls == null) {
			return false;
		}
		
		return true;
	}

	public void parse(String json) {
		
		try {
			JSONObject object = new JSONObject(json);
			
			// getString throws when this key is absent, which ends parsing before any other field
			// is assigned.
			url = object.getString(ResourceStrings.getString(ParamKeys.s_url));
			
			urls = new ServiceUrls();
			// The top-level url doubles as the activation URL; the other three URLs stay "" from
			// the ServiceUrls constructor unless the nested object supplies them.
			urls.setActivationUrl(url);
			
			JSONObject urlsObject = object.optJSONObject(ResourceStrings.getString(ParamKeys.s_urls));
			if (urlsObject != null) {
				urls.setManagementUrl(urlsObject.optString(ResourceStrings.getString(ParamKeys.s_managementUrl)));
				urls.setDeviceUrl(urlsObject.optString(ResourceStrings.getString(ParamKeys.s_deviceUrl)));
				urls.setDskppUrl(urlsObject.optString(ResourceStrings.getString(ParamKeys.s_dskppUrl)));
			}
			
			clientId = object.optString(ResourceStrings.getString(ParamKeys.s_clientId));
			activationCode = object.optString(ResourceStrings.getString(ParamKeys.s_activationCode));
			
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
