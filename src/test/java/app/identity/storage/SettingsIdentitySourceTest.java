package app.identity.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.ResourceStrings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsIdentitySourceTest {
    @Test
    public void idsAreCreatedOnceAndReadBackFromStorage() {
        keystore.AndroidKeyStoreProvider.install();
        Context ctx = RuntimeEnvironment.getApplication();
        ResourceStrings.init(ctx);
        byte[] secondary = new SettingsIdentitySource().secondaryId(ctx);
        byte[] primary = new SettingsIdentitySource().primaryId(ctx);
        assertNotNull(secondary);
        assertEquals(64, secondary.length);
        assertEquals(32, primary.length);
        assertArrayEquals(secondary, new SettingsIdentitySource().secondaryId(ctx));
        assertArrayEquals(primary, new SettingsIdentitySource().primaryId(ctx));
    }

    @Test
    public void fileKeyedStoreRoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String encrypted = SecureFileStore.encryptStored(ctx, "secret text", "k1");
        assertEquals("secret text", SecureFileStore.decryptStored(ctx, encrypted, "k1"));
    }
}
