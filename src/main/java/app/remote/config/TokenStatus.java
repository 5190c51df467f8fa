package app.remote.config;

/**
 * Protection state of a token record: verified, attempts, serial and SDK status code.
 */
public class TokenStatus {
    private boolean verified;
    private int attempts;
    private String serial = "";
    private String code = "";

    public TokenStatus() {
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
