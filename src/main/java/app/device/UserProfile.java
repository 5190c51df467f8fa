package app.device;

import app.sdk.otp.engine.model.ActivationInfo;
import app.session.SessionCredentials;
import org.json.JSONObject;

/**
 * Activation state of a managed token, kept inside its SyncRecord until activation completes.
 */
public class UserProfile {
    private ActivationInfo activationInfo;
    private String accountId = "";
    private String deviceId = "";
    private String activationCode = "";
    private JSONObject attributes = new JSONObject();
    private String identityKey = "";
    private SessionCredentials credentials = new SessionCredentials();
    private long elapsedValue = 0;
    private String server = "";
    private String endpoint = "";
    private String sharedSecret = "";
    private String status = "";
    private String region = "";
    private String activationUrl = "";
    private String deviceUrl = "";
    private String dskppUrl = "";
    private String managementUrl = "";
    private String algorithm = "";
    private int codeDigits = 0;
    private int codePeriod = 0;
    private int signatureDigits = 0;
    private int signaturePeriod = 0;
    private String encodedSecret = "";
    private String host = "";
    private String keyChecksum = "";
    private String keyCode = "";
    private String keyLabel = "";
    private String labelValue = "";
    private String message = "";
    private String salt = "";
    private String secret = "";
    private long serial = 0;
    private long timeOffset = 0;
    private long timestampValue = 0;
    private String tokenValue = "";

    public void setActivationInfo(ActivationInfo activationInfo) {
        this.activationInfo = activationInfo;
        this.activationCode = activationInfo.getActivationCode();
    }

    /**
     * Takes the account data of the server's activation payload: the ids, the shared secret, the
     * identity attributes with the name of the one that identifies the user, the session
     * credentials, the server, endpoint and status, and the counter of the next steps.
     */
    public void applyPayload(JSONObject payload) {
        accountId = payload.optString("accountId");
        deviceId = payload.optString("deviceId");
        sharedSecret = payload.optString("sharedSecret");
        identityKey = payload.optString("identityKey");
        JSONObject attrs = payload.optJSONObject("attributes");
        attributes = attrs != null ? attrs : new JSONObject();
        JSONObject creds = payload.optJSONObject("credentials");
        if (creds != null) {
            credentials.setToken(creds.optString("token"));
            credentials.setSecret(creds.optString("secret"));
            credentials.setNonce(creds.optString("nonce"));
        }
        server = payload.optString("server");
        endpoint = payload.optString("endpoint");
        status = payload.optString("status");
        elapsedValue = payload.optLong("counter");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public String getIdentityKey() {
        return identityKey;
    }

    public SessionCredentials getCredentials() {
        return credentials;
    }

    public long getElapsedValue() {
        return elapsedValue;
    }

    public String getServer() {
        return server;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public String getStatus() {
        return status;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setActivationUrl(String activationUrl) {
        this.activationUrl = activationUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public void setDskppUrl(String dskppUrl) {
        this.dskppUrl = dskppUrl;
    }

    public void setManagementUrl(String managementUrl) {
        this.managementUrl = managementUrl;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setCodeDigits(int codeDigits) {
        this.codeDigits = codeDigits;
    }

    public void setCodePeriod(int codePeriod) {
        this.codePeriod = codePeriod;
    }

    public void setSignatureDigits(int signatureDigits) {
        this.signatureDigits = signatureDigits;
    }

    public void setSignaturePeriod(int signaturePeriod) {
        this.signaturePeriod = signaturePeriod;
    }

    public void setEncodedSecret(String encodedSecret) {
        this.encodedSecret = encodedSecret;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setKeyChecksum(String keyChecksum) {
        this.keyChecksum = keyChecksum;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setTimestampValue(long timestampValue) {
        this.timestampValue = timestampValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }
}
