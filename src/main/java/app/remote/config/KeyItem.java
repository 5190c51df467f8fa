package app.remote.config;

/**
 * One key of a branding/config response, with its status (1 to 3 known).
 */
public class KeyItem {
    private String keyId = "";
    private int status = 0;

    public KeyItem() {
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
