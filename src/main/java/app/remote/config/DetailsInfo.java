package app.remote.config;

/**
 * Record of one token as the SDK reports it.
 */
public class DetailsInfo {
    private String id = "";
    private String deviceId = "";
    private String issuer = "";
    private String serialNumber = "";
    private long timestamp;
    private long time;
    private long expiration;
    private TokenStatus status = new TokenStatus();
    private CodeConfig config = new CodeConfig();
    private CertResult certResult = new CertResult();
    private KeyItem keyInfo = new KeyItem();
    private CertResult push = new CertResult();
    private CodeTimer timer = new CodeTimer();

    public DetailsInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public TokenStatus getStatus() {
        return status;
    }

    public void setStatus(TokenStatus status) {
        this.status = status;
    }

    public CodeConfig getConfig() {
        return config;
    }

    public void setConfig(CodeConfig config) {
        this.config = config;
    }

    public CertResult getCertResult() {
        return certResult;
    }

    public void setCertResult(CertResult certResult) {
        this.certResult = certResult;
    }

    public KeyItem getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyItem keyInfo) {
        this.keyInfo = keyInfo;
    }

    public CertResult getPush() {
        return push;
    }

    public void setPush(CertResult push) {
        this.push = push;
    }

    public CodeTimer getTimer() {
        return timer;
    }

    public void setTimer(CodeTimer timer) {
        this.timer = timer;
    }
}
