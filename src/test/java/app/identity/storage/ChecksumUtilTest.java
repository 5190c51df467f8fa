package app.identity.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ChecksumUtilTest {

    @Test
    public void checksumIsCrc32OfTheStandardCheckValue() {
        assertEquals("CBF43926", ChecksumUtil.checksumHex("123456789"));
    }

    @Test
    public void withChecksumRoundTripsAndRejectsATamperedValue() {
        String stored = ChecksumUtil.withChecksum("device-secret");
        assertEquals("device-secret", ChecksumUtil.verifyAndStrip(stored));
        assertThrows(Exception.class, () -> ChecksumUtil.verifyAndStrip("x" + stored.substring(1)));
        assertThrows(Exception.class, () -> ChecksumUtil.withChecksum(""));
    }
}
