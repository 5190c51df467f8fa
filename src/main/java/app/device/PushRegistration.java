/*
 * Describes a push-notification registration: a timestamp, push id, push status and installation
 * id, on top of ConfigResponse's app version, channel, region, carrier, build id, booleans and
 * limits. toJson and parse use the same keys and the same three nested objects, so a change to one
 * must be mirrored in the other or values stop round-tripping. equals compares the identity-like
 * fields and isEmpty detects a registration without data. One constructor starts from a
 * SessionStatus with defaults; the other starts from a JSON string.
 */
package app.device;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.core.client.text.ResourceStrings;

public class PushRegistration extends ConfigResponse {
	
	@SerializedName("a")
	private long timestamp;
	@SerializedName("b")
	private String pushId;
	@SerializedName("c")
	private int pushStatus;
	@SerializedName("p")
	private String installationId;
	
	/**
	 * The defaults are assigned before applyOverrides runs, so anything applyOverrides assigns to
	 * these fields replaces them.
	 */
	public PushRegistration(SessionStatus status) {
		super(status);
		
		timestamp = 0;
		pushId = "";
		pushStatus = -1; // invalid push status by default
		installationId = "";
		
		applyOverrides();

	}
	
	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	
	public void setPushStatus(int pushStatus){
		this.pushStatus = pushStatus;
	}

	public String toJson() {
		
		try {
			// Inherited fields go under keys named differently from the fields, for example
			// appVersion under ParamKeys.s_platform and buildId under ParamKeys.s_model; parse
			// reads them back from the same keys.
			JSONObject json = new JSONObject();
			
			// timestamp
			json.putOpt(ResourceStrings.getString(ResourceIds.pushTimestamp), this.timestamp);
			// pushId
			json.putOpt(ResourceStrings.getString(ParamKeys.s_pushId), this.pushId);
			// pushStatus
			json.putOpt(ResourceStrings.getString(ParamKeys.s_statusPushId), this.pushStatus);
			// installationId
			json.putOpt(ResourceStrings.getString(ParamKeys.s_installationId), this.installationId);
			// appVersion
			json.putOpt(ResourceStrings.getString(ParamKeys.s_platform), this.appVersion);
			// channel
			json.putOpt(ResourceStrings.getString(ParamKeys.s_platformVersion), this.channel);
			// region
			json.putOpt(ResourceStrings.getString(ParamKeys.s_appVersion), this.region);
			// carrier
			json.putOpt(ResourceStrings.getString(ParamKeys.s_manufacturer), this.carrier);
			// build
			json.putOpt(ResourceStrings.getString(ParamKeys.s_model), this.buildId);
			

			// debugMode, trackingEnabled and adsEnabled are grouped in a nested object under
			// ResourceIds.flags, keyed by the rooted, verified and developer-mode flag ids.
			JSONObject flags = new JSONObject();
			// debugMode
			flags.putOpt(ResourceStrings.getString(ResourceIds.rootedFlag), this.debugMode);
			// trackingEnabled
			flags.putOpt(ResourceStrings.getString(ResourceIds.verifiedFlag), this.trackingEnabled);
			// adsEnabled
			flags.putOpt(ResourceStrings.getString(ResourceIds.developerModeFlag), this.adsEnabled);
			// add to parent
			json.put(ResourceStrings.getString(ResourceIds.flags), flags);

			// This object holds crashReporting and betaOptIn and is placed under
			// ResourceIds.options.
			JSONObject debug = new JSONObject();
			// crashReporting
			debug.putOpt(ResourceStrings.getString(ResourceIds.crashReportingFlag), this.crashReporting);
			// betaOptIn
			debug.putOpt(ResourceStrings.getString(ResourceIds.betaOptInFlag), this.betaOptIn);
			// add to parent
			json.put(ResourceStrings.getString(ResourceIds.options), debug);

			// retryCount and timeoutSeconds go under ResourceIds.limits; as ints they are never
			// null, so putOpt always writes them.
			JSONObject cache = new JSONObject();
			// retryCount
			cache.putOpt(ResourceStrings.getString(ResourceIds.retryCount), this.retryCount);
			// timeoutSeconds
			cache.putOpt(ResourceStrings.getString(ResourceIds.timeoutSeconds), this.timeoutSeconds);
			// add to parent
			json.put(ResourceStrings.getString(ResourceIds.limits), cache);
			
			return json.toString();
			
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * timestamp, pushStatus, pushId and buildId take no part in equality.
	 */
	@Override
	public boolean equals(Object o) {
		
		// Strings are compared by calling equals on this instance's values, so installationId,
		// appVersion, channel, region and carrier must be non-null here.
		if(o == null) {
			return false;
		}
		else if(this == o) {
			return true;
		}
		else if(!(o instanceof PushRegistration)) {
			return false;
		}
		else if(!this.installationId.equals(((PushRegistration)o).getInstallationId())){
			return false;
		}
		else if(!this.appVersion.equals(((PushRegistration)o).appVersion)){
			return false;
		}
		else if(!this.channel.equals(((PushRegistration)o).channel)){
			return false;
		}
		else if(!this.region.equals(((PushRegistration)o).region)){
			return false;
		}
		else if(!this.carrier.equals(((PushRegistration)o).carrier)){
			return false;
		}
		else if(this.debugMode!=((PushRegistration)o).isDebugMode()){
			return false;
		}
		else if(this.trackingEnabled != ((PushRegistration)o).isTrackingEnabled()){
			return false;
		}
		else if(this.adsEnabled != ((PushRegistration)o).isAdsEnabled()){
			return false;
		}
		else if(this.betaOptIn != ((PushRegistration)o).isBetaOptIn()){
			return false;
		}
		else if(this.crashReporting != ((PushRegistration)o).crashReporting){
			return false;
		}
		else if(this.retryCount != ((PushRegistration)o).retryCount){
			return false;
		}
		else if(this.timeoutSeconds != ((PushRegistration)o).timeoutSeconds){
			return false;
		}
		else{
			return true;
		}
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public String getInstallationId() {
		return this.installationId;
	}
	
	public String getPushId() {
		return this.pushId;
	}

	public int getPushStatus() {
		return this.pushStatus;
	}
	
	/**
	 * installationId, pushStatus, the booleans and the limits are ignored, so a registration that
	 * holds only an installation id still counts as empty.
	 */
	public boolean isEmpty() {
		
		return 
			this.timestamp == 0
			&& this.pushId.isEmpty()
			&& this.appVersion.isEmpty()
			&& this.channel.isEmpty()
			&& this.region.isEmpty()
			&& this.carrier.isEmpty()
			&& this.buildId.isEmpty();
	}
	
	public void parse(String json) {
		
		try {
			
			// Top-level keys use optLong, optString and optInt without fallbacks, so a missing
			// push status parses as 0, unlike the -1 that the SessionStatus constructor sets.
			JSONObject object = new JSONObject(json);
			
			// timestamp
			timestamp = object.optLong(ResourceStrings.getString(ResourceIds.pushTimestamp));
			// pushId
			pushId = object.optString(ResourceStrings.getString(ParamKeys.s_pushId));
			// pushStatus
			pushStatus = object.optInt(ResourceStrings.getString(ParamKeys.s_statusPushId));
			// installationId
			installationId = object.optString(ResourceStrings.getString(ParamKeys.s_installationId));
			// appVersion
			appVersion = object.optString(ResourceStrings.getString(ParamKeys.s_platform));
			// channel
			channel = object.optString(ResourceStrings.getString(ParamKeys.s_platformVersion));
			// region
			region = object.optString(ResourceStrings.getString(ParamKeys.s_appVersion));
			// carrier
			carrier = object.optString(ResourceStrings.getString(ParamKeys.s_manufacturer));
			// buildId
			buildId = object.optString(ResourceStrings.getString(ParamKeys.s_model));
			
			JSONObject flags = object.optJSONObject(ResourceStrings.getString(ResourceIds.flags));
			// When flags is absent, the three booleans keep their earlier values, such as those
			// from super(json); an inner key that is absent reads as false.
			if (flags != null) {
				// debugMode
				debugMode = flags.optBoolean(ResourceStrings.getString(ResourceIds.rootedFlag));
				// trackingEnabled
				trackingEnabled = flags.optBoolean(ResourceStrings.getString(ResourceIds.verifiedFlag));
				// adsEnabled
				adsEnabled = flags.optBoolean(ResourceStrings.getString(ResourceIds.developerModeFlag));
			}

			JSONObject debug = object.optJSONObject(ResourceStrings.getString(ResourceIds.options));
			if (debug != null) {
				// crashReporting
				crashReporting = debug.optBoolean(ResourceStrings.getString(ResourceIds.crashReportingFlag));
				// betaOptIn
				betaOptIn = debug.optBoolean(ResourceStrings.getString(ResourceIds.betaOptInFlag));
			}
			
			JSONObject cache = object.optJSONObject(ResourceStrings.getString(ResourceIds.limits));
			// When limits is absent, retryCount and timeoutSeconds keep their values; an inner key
			// that is absent reads as 0.
			if (cache != null) {
				// retryCount
				retryCount = cache.optInt(ResourceStrings.getString(ResourceIds.retryCount));
				// timeoutSeconds
				timeoutSeconds = cache.optInt(ResourceStrings.getString(ResourceIds.timeoutSeconds));
			}
			
		} catch (Throwable e) {
            throw sneakyThrow(e);
		}
		
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * parse runs after super(json) and reassigns every top-level field it reads, so its values
	 * replace any the superclass set from the same string.
	 */
	public PushRegistration(String json) {
		super(json);
		
		parse(json);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
