package app.resources;

import android.content.Context;

/**
 * Looks up the SDK's string resources. init must run first (DeviceIdentity, or the app's start).
 */
public class ResourceStrings {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static String get(int id) {
        return context.getString(id);
    }

    public static String getString(int id) throws ResourceStringException {
        try {
            return context.getString(id);
        } catch (RuntimeException e) {
            throw new ResourceStringException(e);
        }
    }
}
