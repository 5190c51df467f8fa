package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.ResourceStrings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRegistrationTest {
    private PushRegistration entry(String os) {
        SessionStatus status = new SessionStatus();
        status.setEnabled(true);
        status.setAttempts(2);
        PushRegistration entry = new PushRegistration(status);
        entry.setPushId("push-1");
        entry.setOsName(os);
        entry.setOsVersion("15");
        entry.setManufacturer("maker");
        entry.setModel("model");
        return entry;
    }

    @Test
    public void jsonRoundTripGivesAnEqualEntry() {
        ResourceStrings.init(RuntimeEnvironment.getApplication());
        PushRegistration saved = entry("ANDROID");
        PushRegistration parsed = new PushRegistration(saved.toJson());
        assertEquals("push-1", parsed.getPushId());
        assertTrue(parsed.isDebugMode());
        assertTrue(saved.equals(parsed));
        assertTrue(saved.equals(entry("ANDROID")));
        assertFalse(saved.equals(entry("OTHER")));
    }
}
