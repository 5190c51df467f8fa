package app.crypto;

import app.session.codec.HexUtils;
import app.session.codec.HmacUtils;

public class RepeatedHasher {

    /**
     * Builds a hex string of {@code opt} bytes from counter-prefixed HMACs of the input.
     *
     * @param key the HMAC key
     * @param input the input text
     * @param opt the output length in bytes
     * @return hex string
     */
    public static String deriveRepeatedHash(String key, String input, int opt) {
        String hInput = HexUtils.toHex(HmacUtils.computeHmac(512, key, input));

        // Counts how many HMAC blocks are needed to cover opt bytes. For example, with 64-byte
        // blocks, opt 16 needs 1 block and opt 100 needs 2.
        int amo = (int) Math.ceil((double) opt / (hInput.length() / 2));

        StringBuffer sb = new StringBuffer();

        String output = new String();

        // Both branches number the blocks from "1", so a single block gives the same result either
        // way. The first HMAC above only sets the block length.
        if (amo - 1 > 0) {
            for (int i = 1; i <= amo; i++) {
                sb.append(HexUtils.toHex(HmacUtils.computeHmac(512, key, "" + i + input)));
            }
            output = sb.toString();
        } else {
            output = HexUtils.toHex(HmacUtils.computeHmac(512, key, "" + 1 + input));
        }

        // Keeps opt bytes as 2 * opt hex characters. An opt of 0 gives an empty string.
        output = output.substring(0, (opt * 2));

        return output;
    }
}
