/*
 * Builds a request signature in two stages. First a 16-byte PBKDF2 key is derived from the session
 * secret, salted with timestamp plus prefix, and hex-encoded. That hex text then keys
 * RepeatedHasher over token, nonce, timestamp and suffix, and the 16-byte result is returned as
 * base64.
 */
package app.crypto;

import app.session.SessionCredentials;
import app.session.codec.Base64Codec;
import app.session.codec.HexEncoder;
import app.session.codec.HexUtils;

public class SignatureBuilder {

    /**
     * Derives a base64 signature from the session credentials; empty on failure.
     */
    public static String buildSignature(
            int GeneratorAlgorithmDefaultIterations,
            SessionCredentials sc,
            String prefix,
            String timestamp,
            String suffix) {

        // Stays empty when any step throws, so callers get "" instead of an exception.
        String signature = "";

        try {

            String secret = sc.getSecret();
            String token = sc.getToken();
            String nonce = sc.getNonce();

            String hmacKey = "";
            String hmacInput = "";

            hmacInput = timestamp + prefix;

            byte[] binaryKey = Pbkdf2Helper.deriveKey(secret, hmacInput, GeneratorAlgorithmDefaultIterations, 16);

            hmacKey = HexUtils.toHex(binaryKey);

            hmacInput = token + nonce + timestamp + suffix;

            // 16 bytes is 32 hex characters, which fromHex turns back into 16 bytes; base64 of 16
            // bytes is 24 characters.
            String retVal = RepeatedHasher.deriveRepeatedHash(hmacKey, hmacInput, 16);

            byte[] p = HexEncoder.fromHex(retVal);

            signature = new String(Base64Codec.encode(p));
        } catch (Exception e) {

            e.printStackTrace();

        }

        return signature;
    }

}
