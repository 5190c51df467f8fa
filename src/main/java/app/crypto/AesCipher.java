package app.crypto;

import android.content.Context;

import app.config.ResourceIds;
import app.session.codec.Base64Codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with a key and IV taken directly from the bytes of text, using the algorithm and
 * transformation named in resources.
 */
public class AesCipher {

    /**
     * Encrypts data with a key and IV given as text.
     *
     * @param ctx the calling context
     * @param modulus the key text
     * @param exponent the IV text
     * @param plaintext the data to encrypt
     * @return the encrypted base64 string
     */
    public static String encrypt(Context ctx, String modulus, String exponent, byte[] plaintext) {
        try {
            // Despite their names, modulus holds the key text and exponent holds the IV text.
            String keyAsString = modulus;
            String ivAsString = exponent;

            IvParameterSpec iv = new IvParameterSpec(ivAsString.getBytes(ctx.getString(ResourceIds.CHARSET)));
            // The encoded key length must be one the configured algorithm accepts, or init throws.
            // The failure surfaces unchecked through rethrow.
            SecretKeySpec skeySpec = new SecretKeySpec(keyAsString.getBytes(ctx.getString(ResourceIds.CHARSET)), ctx.getString(ResourceIds.ALGORITHM));
            Cipher cipher = Cipher.getInstance(ctx.getString(ResourceIds.TRANSFORMATION));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(plaintext);
            String result = new String(Base64Codec.encode(encrypted));
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
