package app.session.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Base64CodecTest {

    @Test
    public void encodesTheRfc4648VectorAndDecodesItBack() throws Exception {
        byte[] raw = "foobar".getBytes(StandardCharsets.US_ASCII);
        byte[] encoded = Base64Codec.encode(raw);
        assertEquals("Zm9vYmFy", new String(encoded, StandardCharsets.US_ASCII).trim());
        assertArrayEquals(raw, Base64Codec.decode(encoded));
    }
}
