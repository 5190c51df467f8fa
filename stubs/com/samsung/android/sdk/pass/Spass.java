// Stand-in for the Samsung Pass SDK (not served). The SDK's service is not on this device, so
// initialize reports it as not supported.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
