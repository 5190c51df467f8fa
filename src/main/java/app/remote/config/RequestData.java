package app.remote.config;

/**
 * The device registration the SDK keeps for this app (its stored value).
 */
public class RequestData {
    private String value;

    public RequestData() {
    }

    public RequestData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getData() {
        return value;
    }

    public String getDeviceId() {
        return value;
    }
}
