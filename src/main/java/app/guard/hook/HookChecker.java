package app.guard.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.config.ResourceIds;
import app.resources.ResourceStrings;

public class HookChecker {

    public static boolean isHooked(Context context) {
        // Check if any of the hooking frameworks are installed
        //

        boolean hookDetected = isHookAppInstalled(context);

        // Check if there is some hooking method in the stack
        //

        boolean stackDetected = hasHookInStack();

        // Return the result of the hooking check
        //

        return hookDetected || stackDetected;
    }

    // Check if the hooking method is in the execution stack
    //

    private static boolean hasHookInStack() {
        try {
            String name = ResourceStrings.getString(ResourceIds.HOOK_CLASS);

            StackTraceElement[] stack = (new Throwable()).getStackTrace();

            for(StackTraceElement element: stack) {
                String className = element.getClassName();

                if (className == null)
                    continue;

                if (className.contains(name))
                    return true;
            }

        }
        catch (Exception e)
        {
        }

        return false;
    }

    // Check if any of the hooking frameworks are installed
    //

    private static boolean isHookAppInstalled(Context context) {
        boolean appInstalled = false;

        // Check if any of the hook applications are installed
        //

        try {
            String pkgName = ResourceStrings.getString(ResourceIds.HOOK_PACKAGE);
            PackageManager manager = context.getPackageManager();

            ApplicationInfo appInfo = manager.getApplicationInfo(pkgName,0);

            if (appInfo != null)
                appInstalled = appInfo.enabled;
        }
        catch (Exception e)
        {
            appInstalled = false;
        }

        // Return the result of the app checker
        //

        return appInstalled;
    }
}
