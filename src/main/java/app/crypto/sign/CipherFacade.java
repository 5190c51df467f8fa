/*
 * Passes encrypt and decrypt straight to CipherUtil; the signer classes extend it and add their
 * own createParams hash.
 */
package app.crypto.sign;

import app.crypto.sign.core.CipherUtil;

import java.io.IOException;

public class CipherFacade {

	public String decrypt(String key, String data) {
		return CipherUtil.decrypt(key, data);
	}

	public String encrypt(String key, String data, int arg) throws IOException {
		return CipherUtil.encrypt(key, data, arg);
	}

}
