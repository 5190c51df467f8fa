package com.oblato.authpoint;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.oblato.authpoint.infrastructure.realm.RealmConfigProvider;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.service.ErrorReporter;

import app.device.DeviceFlags;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;

/**
 * The app: it sets up the Realm, the device flags and the font wrapper at start, and tracks which
 * activity is on screen and which operation is running.
 */
public class WASApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static WASApplication instance;
    /** an activity of the app exists */
    public static boolean isRunning;
    /** an activity of the app is started (the app is in the foreground) */
    public static boolean isActive, isForeground, inForeground, isInForeground;
    /** an activity of the app is resumed */
    public static boolean activityVisible, f;
    /** the app came back to the foreground and the token list has not refreshed since */
    public static boolean pendingResume;
    public static boolean initialized;
    public static boolean splashActive;
    private static ErrorCategory currentOperation;
    private static ErrorCategory currentCategory;
    private static boolean authenticating;

    private Activity currentActivity;
    private int created, started, resumed;

    public static Context a() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_primary_regular)).build())).build());
        try {
            Realm.init(this);
            Realm.setDefaultConfiguration(new RealmConfigProvider(this).buildConfiguration());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
        app.resources.ResourceStrings.init(this);
        DeviceFlags.initialize(this, null);
        initialized = true;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void removeActivity(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    public static void setCurrentOperation(ErrorCategory operation) {
        currentOperation = operation;
    }

    public static void clearCurrentOperation() {
        currentOperation = null;
    }

    public static void setCurrentCategory(ErrorCategory category) {
        currentCategory = category;
    }

    public static void startAuthentication(ErrorCategory category) {
        currentCategory = category;
        authenticating = true;
    }

    public static void endAuthentication() {
        currentCategory = null;
        authenticating = false;
    }

    private static void setForeground(boolean foreground) {
        isActive = isForeground = inForeground = isInForeground = foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        isRunning = true;
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && created > 0 && initialized) pendingResume = true;
        setForeground(true);
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        activityVisible = f = true;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (--resumed <= 0) {
            resumed = 0;
            activityVisible = f = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started <= 0) {
            started = 0;
            setForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (--created <= 0) {
            created = 0;
            isRunning = false;
        }
        removeActivity(activity);
    }
}
