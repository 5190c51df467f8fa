package app.device;

/**
 * Kind of record a token request asks for; value is its serialized form.
 */
public enum DeviceType {
    BRANDING("branding");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
