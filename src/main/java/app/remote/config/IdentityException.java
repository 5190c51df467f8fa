package app.remote.config;

/**
 * An SDK failure carrying its status code.
 */
public class IdentityException extends Exception {
    private final String code;

    public IdentityException(String code) {
        super(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
