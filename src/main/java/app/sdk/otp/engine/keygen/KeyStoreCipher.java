package app.sdk.otp.engine.keygen;

import android.content.Context;
import android.util.Base64;

import app.identity.storage.KeystoreCipher;

/**
 * Protects a secret with the platform key store key under alias + subject; the result is Base64.
 */
public class KeyStoreCipher {

	public static String encrypt(Context context, String alias, String subject, byte[] data) throws Exception {
		return Base64.encodeToString(new KeystoreCipher(context, alias + subject).encrypt(data), Base64.NO_WRAP);
	}
}
