package app.sdk.otp.engine.util;

/**
 * Looks up the SDK's string resources through the context given to app.resources.ResourceStrings.
 */
public class ResourceStrings {
    public static String get(int id) {
        return app.resources.ResourceStrings.get(id);
    }

    public static String getString(int id) {
        return app.resources.ResourceStrings.get(id);
    }
}
