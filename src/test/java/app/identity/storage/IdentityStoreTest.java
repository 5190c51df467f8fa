package app.identity.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdentityStoreTest {
    @Test
    public void savesThenOverwritesTheSingleValue() {
        IdentityStore store = new IdentityStore(RuntimeEnvironment.getApplication());
        assertNull(store.readValue());
        assertEquals(0, store.saveValue("first"));
        assertEquals(0, store.saveValue("second"));
        assertEquals("second", new IdentityStore(RuntimeEnvironment.getApplication()).readValue());
    }
}
