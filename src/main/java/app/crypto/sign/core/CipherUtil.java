/*
 * Static entry points that build a new Decryptor or Encryptor around the key on each call; encrypt
 * reorders its arguments to fit Encryptor.encrypt(int, data).
 */
package app.crypto.sign.core;

import app.crypto.sign.codec.Decryptor;
import app.crypto.sign.codec.Encryptor;

import java.io.IOException;

public class CipherUtil {

	public static String decrypt(String key, String data) {
		Decryptor dec = new Decryptor(key);
		return dec.decrypt(data);
	}

	public static String encrypt(String key, String data, int arg) throws IOException{
		Encryptor encryptor = new Encryptor(key);
		return encryptor.encrypt(arg, data);
	}

}
