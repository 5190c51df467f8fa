/*
 * Thin wrappers over SharedPreferences for flags, realm keys, an animation-seen marker and a push
 * value. The file names are read from string resources on first use and cached in static fields,
 * so each resource is looked up once per process. Every write uses apply, which commits
 * asynchronously.
 */
package com.oblato.authpoint.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblato.authpoint.R;

public class PrefsHelper {

    private static String prefsName;
    private static String pushPrefsName;

    private static String realmKeyPrefsName;

    private static String getPrefsName() {
        if (prefsName == null) {
            prefsName = AppUtils.getString(R.string.preferences_file_name);
        }
        return prefsName;
    }

    private static String getPushPrefsName() {
        if (pushPrefsName == null) {
            pushPrefsName = AppUtils.getString(R.string.preferences_push_file_name);
        }

        return pushPrefsName;
    }

    private static String getRealmKeyPrefsName() {
        if (realmKeyPrefsName == null) {
            realmKeyPrefsName = AppUtils.getString(R.string.preferences_realm_key_file_name);
        }

        return realmKeyPrefsName;
    }

    /**
     * A missing key reads as true, which PermissionHelper treats as its not-yet-refused default.
     */
    public static boolean getFlag(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    public static void putFlag(Context context, String key, boolean flag) {
        context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit().putBoolean(key, flag).apply();
    }

    public static void putRealmKey(Context context, String key, String flag) {
        context.getSharedPreferences(getRealmKeyPrefsName(), Context.MODE_PRIVATE).edit().putString(key, flag).apply();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getRealmKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getRealmKeyPrefsName(), Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * The resource string serves as both the file name and the key; an unset value reads false.
     */
    public static boolean isAnimationSeen(Context context) {
        String key = AppUtils.getString(R.string.is_migrate_all_animation_seen);
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }
    public static void setAnimationSeen(Context context, boolean flag) {
        String key = AppUtils.getString(R.string.is_migrate_all_animation_seen);
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, flag).apply();
    }

    /**
     * Stored in the push file under the key Constants.WG_87.
     */
    public static void putPushValue(Context context, int pushValue) {
        context.getSharedPreferences(getPushPrefsName(), Context.MODE_PRIVATE).edit().putInt(Constants.WG_87, pushValue).apply();
    }

}
