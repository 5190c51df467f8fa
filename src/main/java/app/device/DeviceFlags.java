/*
 * Keeps process-wide static flags that describe the device: notification and camera permission
 * state, the RootChecker and HookChecker results, and a verified result from SecuritySetup.
 * initialize fills the first four at once, but sets verified and ready only inside the
 * SecuritySetup callback, so ready marks the point when every flag is filled. StatusRequest reads
 * ready before it sends the flags, and reset clears everything back to false.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.guard.hook.HookChecker;
import app.guard.root.RootChecker;
import app.guard.setup.SecuritySetup;

public class DeviceFlags {

	public static boolean ready;
	
	public static boolean verified;
	public static boolean developerMode;
	public static boolean cameraPermitted;
	public static boolean rootedDevice;
	public static boolean notificationsEnabled;
	
	public static void reset() {

		verified = false;
		developerMode = false;
		cameraPermitted = false;
		rootedDevice = false;
		notificationsEnabled = false;
		ready = false;
	}
	
	public static void initialize(Context context, ReadyListener listener) {

		NotificationManagerCompat compat = NotificationManagerCompat.from(context);
		
		/*
		 * notificationsEnabled
		 */
		notificationsEnabled = compat.areNotificationsEnabled();

		/*
		 * cameraPermitted
		 */
		cameraPermitted = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
		
		/*
		 * rootedDevice
		 */
		RootChecker rootChecker = new RootChecker();
		rootedDevice = rootChecker.isRooted(context);
		
		/*
		 * developerMode
		 */
		developerMode = HookChecker.isHooked(context);
		
		new SecuritySetup().configure(context, new com.framgia.android.emulator.EmulatorDetector.OnEmulatorDetectorListener() {
			@Override
			public void onResult(boolean valid) {
				verified = valid;
				ready = true;
				
				// A null listener is allowed; the flags are still set, and callers can poll ready
				// instead.
				if (listener != null) {
					listener.onReady();
				}
			}
		});
		
		
	}
	
	public interface ReadyListener {
		
		public void onReady();
	}
}
