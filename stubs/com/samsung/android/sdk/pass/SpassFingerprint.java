// Stand-in for the Samsung Pass SDK (not served): no fingerprint service exists on this device.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        throw new UnsupportedOperationException("Fingerprint service is not supported");
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new UnsupportedOperationException("Fingerprint service is not supported");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("No identify request in progress");
    }
}
