package app.device;

/**
 * Holds the encrypted text of a third-party token record.
 */
public class TokenHolder {
    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
