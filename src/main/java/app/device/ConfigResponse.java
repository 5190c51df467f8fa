package app.device;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app description sent when registering for push. The flags come from the
 * SessionStatus it is built on; the device fields are set by the caller.
 */
public class ConfigResponse {
    @SerializedName("d")
    protected String appVersion = "";
    @SerializedName("e")
    protected String channel = "";
    @SerializedName("f")
    protected String region = "";
    @SerializedName("g")
    protected String carrier = "";
    @SerializedName("h")
    protected String buildId = "";
    @SerializedName("i")
    protected boolean debugMode;
    @SerializedName("j")
    protected boolean trackingEnabled;
    @SerializedName("k")
    protected boolean adsEnabled;
    @SerializedName("l")
    protected boolean crashReporting;
    @SerializedName("m")
    protected boolean betaOptIn;
    @SerializedName("n")
    protected int retryCount;
    @SerializedName("o")
    protected int timeoutSeconds;
    @SerializedName("q")
    protected String registrationId = "";
    @SerializedName("r")
    protected String language = Locale.getDefault().toLanguageTag();
    @SerializedName("s")
    protected String timeZone = TimeZone.getDefault().getID();

    public ConfigResponse(SessionStatus status) {
        debugMode = status.isEnabled();
        trackingEnabled = status.isVerified();
        adsEnabled = status.isLocked();
        crashReporting = status.isActive();
        betaOptIn = status.isExpired();
        retryCount = status.getAttempts();
        timeoutSeconds = status.getLimit();
    }

    public ConfigResponse(String json) {
    }

    /**
     * Once DeviceFlags are ready, their current values replace the status snapshot.
     */
    protected void applyOverrides() {
        if (DeviceFlags.ready) {
            debugMode = DeviceFlags.rootedDevice;
            trackingEnabled = DeviceFlags.verified;
            adsEnabled = DeviceFlags.developerMode;
        }
    }

    public void setOsName(String osName) { appVersion = osName; }

    public void setOsVersion(String osVersion) { channel = osVersion; }

    public void setNetworkOperator(String operator) { region = operator; }

    public void setManufacturer(String manufacturer) { carrier = manufacturer; }

    public void setModel(String model) { buildId = model; }

    public void setVerified(boolean verified) { trackingEnabled = verified; }

    public boolean isDebugMode() { return debugMode; }

    public boolean isTrackingEnabled() { return trackingEnabled; }

    public boolean isAdsEnabled() { return adsEnabled; }

    public boolean isBetaOptIn() { return betaOptIn; }

    public String getRegistrationId() { return registrationId; }

    public void setRegistrationId(String registrationId) { this.registrationId = registrationId; }

    /** The entry is labelled by its registration id. */
    public String getLabel() { return registrationId; }

    public String getLanguage() { return language; }

    public String getTimeZone() { return timeZone; }

    public String getAppVersion() { return ""; }

    public String getAppName() { return ""; }

    public String getPushToken() { return ""; }

    public String getDeviceName() { return carrier + " " + buildId; }

    public String getScreenSize() { return ""; }

    public String getAppId() { return ""; }
}
