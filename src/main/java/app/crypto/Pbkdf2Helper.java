package app.crypto;

import app.config.ResourceIds;
import app.sdk.core.engine.resource.ResourceStrings;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Pbkdf2Helper {

    /**
     * Derives a key from a password with the configured key factory.
     *
     * @param secret the password
     * @param salt the salt
     * @param iterations the iteration count
     * @param keyLen the key length in bytes
     * @return the derived key bytes
     */
    public static byte[] deriveKey(String secret, String salt, int iterations, int keyLen) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // getBytes() with no argument uses the platform default charset, so the salt bytes depend
        // on the device.
        final byte[] saltBytes = salt.getBytes();

        final SecretKeyFactory f = SecretKeyFactory.getInstance( ResourceStrings.getString(ResourceIds.KDF_ALGORITHM) );
        // PBEKeySpec takes its length in bits. For example, keyLen 16 is requested as 128.
        final KeySpec ks = new PBEKeySpec(secret.toCharArray(), saltBytes, iterations, keyLen*8);
        final SecretKey s = f.generateSecret(ks);
        final byte[] binaryKey = s.getEncoded();
        return binaryKey;
    }
}
