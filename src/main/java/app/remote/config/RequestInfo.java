package app.remote.config;

/**
 * Names the token (account name or serial) an SDK call is about.
 */
public class RequestInfo {
    private String name;

    public RequestInfo() {
    }

    public RequestInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return name;
    }
}
