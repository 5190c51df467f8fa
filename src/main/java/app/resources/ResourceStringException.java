package app.resources;

/**
 * A string resource could not be read.
 */
public class ResourceStringException extends Exception {
    public ResourceStringException(Throwable cause) {
        super(cause);
    }
}
