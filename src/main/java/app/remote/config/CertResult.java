package app.remote.config;

/**
 * Server addresses and credentials the SDK returns for a token (session id, token, payload, URL, text).
 */
public class CertResult {
    private String sessionId = "";
    private String token = "";
    private String payload = "";
    private String url = "";
    private String text = "";

    public CertResult() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
