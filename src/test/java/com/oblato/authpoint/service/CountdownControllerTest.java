package com.oblato.authpoint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.error.ActivationException;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock-out after wrong PINs: every third miss locks, for 30, 60, 120 and then 300 s. */
@RunWith(RobolectricTestRunner.class)
public class CountdownControllerTest {

    private Realm realm;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AuthPointGateway.getInstance().initialize(app);
        realm = TokenRepository.openRealm();
        new SettingsStoreImpl(realm).getKeyPair();
        NotificationStateManager.getInstance().getToken(realm, "1234");
    }

    @After
    public void tearDown() {
        TokenRepository.closeQuietly(realm);
    }

    @Test
    public void wrongPinsWalkThroughTheTimeoutSteps() throws Exception {
        DeviceRegistry lockOut = CountdownController.getInstance();
        int[] seconds = {0, 30, 30, 30, 30, 30, 60, 60, 60, 120, 120, 120, 300, 300, 300, 300};
        for (int misses = 1; misses < seconds.length; misses++) {
            try {
                NotificationStateManager.getInstance().checkDevice(realm, "0000");
                fail("a wrong PIN was accepted");
            } catch (ActivationException expected) {
                // the miss is counted by the SDK
            }
            assertEquals("after " + misses + " misses", seconds[misses], lockOut.getValue(realm));
            assertEquals(misses % 3 == 0, lockOut.hasState(realm, 1));
        }
        assertTrue(NotificationStateManager.getInstance().checkDevice(realm, "1234"));
        assertFalse(lockOut.hasState(realm, 1));
    }
}
