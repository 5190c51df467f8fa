package app.remote.config;

/**
 * Names the account an SDK call is about.
 */
public class SessionInfo {
    private String name;

    public SessionInfo() {
    }

    public SessionInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return name;
    }

    public void setAccountName(String accountName) {
        this.name = accountName;
    }
}
