package app.biometric.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BiometricAuthenticatorImplTest {
    @Test
    public void availableOnlyWithAnEnrolledBiometric() throws Exception {
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(false);
        // A Samsung device without Samsung Pass support falls through to "not available".
        ShadowBuild.setManufacturer("samsung");
        BiometricAuthenticatorImpl auth = new BiometricAuthenticatorImpl(RuntimeEnvironment.getApplication(), null);
        assertFalse(auth.isAvailable());
        assertFalse(auth.authenticate(null, "t", "s", "c"));

        manager.setCanAuthenticate(true);
        assertTrue(auth.isAvailable());
    }
}
