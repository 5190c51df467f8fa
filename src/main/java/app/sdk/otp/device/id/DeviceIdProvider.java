package app.sdk.otp.device.id;

import android.content.Context;
import android.provider.Settings;

/**
 * The platform's id of this device for this app.
 */
public class DeviceIdProvider {

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
