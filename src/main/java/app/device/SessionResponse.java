package app.device;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.util.ResourceStrings;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponse extends ResponseBase {
    private String status;
    private String sessionId;
    private String deviceKey;
    private String authUrl;
    private String region;
    private String tag;
    private DeviceInfo deviceData;
    /**
     * isValid rejects -1 in these four ints. serverTime is never checked there.
     */
    private int retryAfter = -1;
    private int maxRetries = -1;
    private int pollInterval = -1;
    private int timeout = -1;
    private long serverTime = -1L;

    /**
     * Parse errors propagate, so a constructed instance always holds device data.
     */
    public SessionResponse(String responseData) throws JSONException {
        this.parse(responseData);
    }

    public String getAuthUrl() {
        return this.authUrl;
    }

    public DeviceInfo getDeviceData() {
        return this.deviceData;
    }

    public String getDeviceKey() {
        return this.deviceKey;
    }

    public String getRegion() {
        return this.region;
    }

    public String getTag() {
        return this.tag;
    }

    public int getPollInterval() {
        return this.pollInterval;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getRetryAfter() {
        return this.retryAfter;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public long getServerTime() {
        return this.serverTime;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Requires non-empty status, session id, device key, URL, region and tag, none of the four
     * ints equal to -1, and device data. The status text itself is not compared.
     */
    public boolean isValid() {
        if (this.status != null && !this.status.isEmpty()) {
            if (this.sessionId != null && !this.sessionId.isEmpty()) {
                if (this.deviceKey != null && !this.deviceKey.isEmpty()) {
                    if (this.authUrl != null && !this.authUrl.isEmpty()) {
                        if (this.region != null && !this.region.isEmpty()) {
                            if (this.retryAfter == -1) {
                                return false;
                            } else if (this.maxRetries == -1) {
                                return false;
                            } else if (this.pollInterval == -1) {
                                return false;
                            } else if (this.timeout == -1) {
                                return false;
                            } else if (this.tag != null && !this.tag.isEmpty()) {
                                return this.deviceData != null;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * optString yields an empty string for absent keys, so string fields are never null after
     * parsing. Device data is required: getJSONObject throws when it is missing or not an object,
     * after the earlier fields are already assigned.
     */
    public void parse(String responseData) throws JSONException {
        JSONObject obj = new JSONObject(responseData);
        this.status = obj.optString(ResourceStrings.get(ParamKeys.s_status));
        this.sessionId = obj.optString(ResourceStrings.get(ParamKeys.s_sessionId));
        this.deviceKey = obj.optString(ResourceStrings.get(ResourceIds.KEY_DEVICE_KEY));
        this.authUrl = obj.optString(ResourceStrings.get(ResourceIds.KEY_AUTH_URL));
        this.region = obj.optString(ResourceStrings.get(ResourceIds.KEY_REGION));
        this.retryAfter = obj.optInt(ResourceStrings.get(ResourceIds.KEY_RETRY_AFTER));
        this.maxRetries = obj.optInt(ResourceStrings.get(ResourceIds.KEY_MAX_RETRIES));
        this.pollInterval = obj.optInt(ResourceStrings.get(ResourceIds.KEY_POLL_INTERVAL));
        this.timeout = obj.optInt(ResourceStrings.get(ResourceIds.KEY_TIMEOUT));
        this.serverTime = obj.optInt(ResourceStrings.get(ParamKeys.s_serverTime));
        this.tag = obj.optString(ResourceStrings.get(ResourceIds.KEY_TAG));
        // The nested object is turned back into text for DeviceInfo.parse.
        DeviceInfo dBase = new DeviceInfo();
        JSONObject oDevice = obj.getJSONObject(ResourceStrings.get(ParamKeys.s_deviceIdentifierData));
        String sDevice = oDevice.toString();
        dBase.parse(sDevice);
        this.deviceData = dBase;
    }
}
