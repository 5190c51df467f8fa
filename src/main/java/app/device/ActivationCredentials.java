/*
 * Holds the client id, authentication code and URL used after activation, and serialises them with
 * toJson. It is built either empty, for Gson through the short SerializedName keys, or from an
 * ActivationConfig.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ParamKeys;
import app.sdk.core.client.text.ResourceStrings;

public class ActivationCredentials {
	
	@SerializedName("a")
	private String clientId;
	@SerializedName("b")
	private String authenticationCode;
	
	@SerializedName("c")
	private String url;

	/**
	 * Empty strings rather than null give Gson a non-null start, so fields absent from stored JSON
	 * read back as "".
	 */
	public ActivationCredentials() {
		this.clientId = "";
		this.authenticationCode = "";
		this.url = "";
	}
	
	/**
	 * The config's activation code becomes this object's authentication code, which toJson later
	 * writes under the s_authenticationCode key.
	 */
	public ActivationCredentials(ActivationConfig config) {
		setUrl(config.getUrl());
		setClientId(config.getClientId());
		setAuthenticationCode(config.getActivationCode());
	}
	
	public String getAuthenticationCode() {
		return this.authenticationCode;
	}
	public String getClientId() {
		return this.clientId;
	}

	public String getUrl() {
		return this.url;
	}
	
	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		// putOpt drops null values, so a field set to null through a setter is left out of the
		// JSON.
		json.putOpt(ResourceStrings.getString(ParamKeys.s_clientId), this.clientId);
		json.putOpt(ResourceStrings.getString(ParamKeys.s_authenticationCode), this.authenticationCode);
		json.putOpt(ResourceStrings.getString(ParamKeys.s_url), this.url);
		
		return json.toString();
	}
	
}
