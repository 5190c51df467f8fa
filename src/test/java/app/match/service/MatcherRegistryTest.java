package app.match.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.ResourceStrings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatcherRegistryTest {
    private final StringBuffer keyId = new StringBuffer();
    private final StringBuffer serviceId = new StringBuffer();

    @Before
    public void setUp() {
        ResourceStrings.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void exactNameTakesTheSecretAfterTheColon() {
        ServiceMatcher m = new MatcherRegistry().findMatcher("alice:JBSWY3DP", "github", 10, keyId, serviceId);
        assertEquals(113, m.getId());
        assertEquals("JBSWY3DP", keyId.toString());
        assertEquals("GitHub", serviceId.toString());
    }

    @Test
    public void heuristicsReadTheirResourceStrings() {
        assertEquals(106, new MatcherRegistry().findMatcher("me@panel.dreamhost.com:ABC", null, 10, keyId, serviceId).getId());
        assertEquals(110, new MatcherRegistry().findMatcher("k:XYZ", "Amazon%20Web%20Services", 40, new StringBuffer(), new StringBuffer()).getId());
    }

    @Test
    public void unknownServiceFallsBackToBaseMatcher() {
        ServiceMatcher m = new MatcherRegistry().findMatcher("bob:SECRET", "Acme", 10, keyId, serviceId);
        assertTrue(m instanceof BaseMatcher);
        assertEquals("SECRET", keyId.toString());
        assertEquals("Acme", serviceId.toString());
    }
}
