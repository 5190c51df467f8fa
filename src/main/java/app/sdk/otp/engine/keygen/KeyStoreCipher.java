package app.sdk.otp.engine.keygen;

import android.content.Context;
import android.util.Base64;

import org.bouncycastle.util.encoders.Hex;

import app.identity.storage.KeystoreCipher;
import app.identity.storage.SecureFileStore;

/**
 * Protects a secret with the platform key store key under alias + subject (Base64 result). Where the
 * key store cannot be used, the secret goes through the SDK's file-key store instead, as the
 * device identity does.
 */
public class KeyStoreCipher {

	public static String encrypt(Context context, String alias, String subject, byte[] data) throws Exception {
		try {
			return Base64.encodeToString(new KeystoreCipher(context, alias + subject).encrypt(data), Base64.NO_WRAP);
		} catch (Exception ex) {
			return SecureFileStore.encryptStored(context, Hex.toHexString(data), alias + subject);
		}
	}
}
