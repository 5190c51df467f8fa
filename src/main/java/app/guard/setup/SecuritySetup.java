/*
 * Starts the emulator detector for the given context with telephony checks on and debug output
 * off, and reports its verdict to the passed listener.
 */
package app.guard.setup;

import android.content.Context;

public class SecuritySetup {
    public void configure(Context context, com.framgia.android.emulator.EmulatorDetector.OnEmulatorDetectorListener vpnManager) {
        com.framgia.android.emulator.EmulatorDetector detector = com.framgia.android.emulator.EmulatorDetector.with(context);

        detector.setCheckTelephony(true);
        detector.setDebug(false);

        detector.detect(vpnManager);
    }
}
