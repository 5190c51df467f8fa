/*
 * Finds a vendor auto-start settings screen and offers to open it from a snackbar. Candidates come
 * from two parallel string-array resources, paired by index into ComponentNames. The first
 * candidate that is in its default or enabled state and also resolves to an activity is used.
 * isAutoStartAvailable and showAutoStartAlert each run the whole lookup again. Both snackbar
 * buttons clear the auto_start_preference flag.
 */
package com.oblato.authpoint.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AutoStartHelper {
    @SuppressLint("WrongConstant")
    public static boolean isAutoStartAvailable(Context context) {
        return getAutoStartComponent(context) != null;
    }

    /**
     * Returns null when no candidate qualifies, so callers must handle a null handler.
     */
    public static SnackbarHelper.ActionHandler showAutoStartAlert(Context context) {
        return buildAlert(context, getAutoStartComponent(context));
    }

    private static SnackbarHelper.ActionHandler buildAlert(Context context, ComponentName componentName) {
        if (componentName == null) {
            return null;
        }

        String alertMessage = context.getString(R.string.autostart_alert);
        String settingsMessage = context.getString(R.string.btn_settings);
        String okMessage = context.getString(R.string.btn_ok);
        // The context must be a BaseActivity; any other Context throws ClassCastException here.
        SnackbarHelper.ActionHandler actionHandler = SnackbarHelper.createActionHandler((BaseActivity) context, alertMessage, settingsMessage, okMessage);

        // The OK button only clears the flag, so the alert is marked as handled without opening
        // anything.
        actionHandler.setSubordinateListener(view -> PrefsHelper.putFlag(context, AppUtils.getString(R.string.auto_start_preference), false));

        actionHandler.setDominantListener(view -> {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            try {
                // A launch failure is ignored, and the flag below is cleared either way.
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException ignored) {}
            PrefsHelper.putFlag(context, AppUtils.getString(R.string.auto_start_preference), false);
        });

        return actionHandler;
    }

    public static ComponentName getAutoStartComponent(Context context) {
        return findEnabledComponent(context);
    }

    private static ComponentName findEnabledComponent(Context context) {
        List<ComponentName> componentNames = listComponents(context);

        // Null only when the resource arrays are empty.
        if (componentNames == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        for (ComponentName componentName : componentNames) {
            try {
                // An uninstalled package makes this throw. The catch below skips that entry and
                // moves on to the next candidate.
                int settingState = packageManager.getComponentEnabledSetting(componentName);

                // Only a component in the default or explicitly enabled state is used. The first
                // one that also resolves decides the result; otherwise later entries are tried.
                if (settingState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        || settingState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    ComponentName verified = verifyComponent(context, componentName);
                    if (verified != null) {
                        return verified;
                    }
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    private static List<ComponentName> listComponents(Context context) {
        List<ComponentName> componentList = new ArrayList<>();
        List<Pair<String, String>> packageAndClassPairs = loadComponentPairs();

        // An empty list is reported as null, not as an empty list.
        if (packageAndClassPairs.isEmpty()) {
            return null;
        }

        for (Pair<String, String> pair : packageAndClassPairs) {
            componentList.add(new ComponentName(pair.first, pair.second));
        }

        return componentList;
    }

    private static List<Pair<String, String>> loadComponentPairs() {
        String[] packageNames = AppUtils.getStringArray(R.array.component_package_name);
        String[] classNames = AppUtils.getStringArray(R.array.component_class_name);
        List<Pair<String, String>> pairs = new ArrayList<>();

        // Both arrays are indexed by the package array's length. If the class array is shorter
        // this throws ArrayIndexOutOfBoundsException; extra class names are ignored.
        for (int index = 0; index < packageNames.length; index++) {
            pairs.add(new Pair<>(packageNames[index], classNames[index]));
        }

        return pairs;
    }

    private static ComponentName verifyComponent(Context context, ComponentName componentName) {
        if (componentName == null) {
            return null;
        }

        Intent intent = new Intent();
        intent.setComponent(componentName);
        // With MATCH_DEFAULT_ONLY, only activities that accept CATEGORY_DEFAULT count as
        // resolvable.
        boolean canResolve = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;

        return canResolve ? componentName : null;
    }
}
