package app.session;

/**
 * Holds three session strings. Each starts as an empty string and stays non-null until a setter
 * stores something else.
 */
public class SessionCredentials {
    private String secret = "";
    private String token = "";
    private String nonce = "";

    public SessionCredentials() {
        setToken("");
        setSecret("");
        setNonce("");
    }

    public String getSecret() {
        return this.secret;
    }

    public String getToken() {
        return this.token;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public void setSecret(String value) {
        this.secret = value;
    }

    public void setNonce(String value) {
        this.nonce = value;
    }
}
