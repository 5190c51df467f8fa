/*
 * Appends a hex checksum to a string and checks it on the way back. The checksum comes from two
 * CryptoUtils.transform passes over the text, hex-encoded and upper-cased, then passed through
 * ChecksumUtil.checksumHex.
 */
package app.crypto.codec;

import app.device.CryptoUtils;
import app.identity.storage.ChecksumUtil;
import app.session.codec.HexEncoder;

import java.util.Locale;

import lombok.SneakyThrows;

public class ChecksumCodecKt {

    private static String digest(String input) {
        byte[] hash = CryptoUtils.transform(512, input.getBytes());

        hash = CryptoUtils.transform(1, hash);

        String hex = new String(HexEncoder.encode(hash).toUpperCase(Locale.ENGLISH));

        return hex;
    }

    @SneakyThrows
    public static String appendChecksum(String input) {
        // Null or empty input is rejected with a checked Exception, which @SneakyThrows lets
        // escape without being declared.
        if (input == null || input.length() <= 0)
            throw new Exception("Invalid data.");

        return input.concat(ChecksumUtil.checksumHex(digest(input)));
    }

    @SneakyThrows
    public static void verifyChecksum(String input, StringBuffer buffer, StringBuffer checksum) {
        if (input != null) {
            // The last 8 characters are split off as the checksum, and the text before them must
            // reproduce it. Otherwise an Exception is thrown and buffer is left untouched.
            if (input.length() > 8) {
                // The checksum is the last 8 characters
                int split = input.length() - 8;
                String text = input.substring(0, split);
                String chk = input.substring(split);

                chk = chk.toUpperCase(Locale.ENGLISH);

                if (chk.equals(ChecksumUtil.checksumHex(digest(text)))) {
                    buffer.append(text);
                    return;
                }
            }
        }
        throw new Exception("Invalid data.");
    }
}
