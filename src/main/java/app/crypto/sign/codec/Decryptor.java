/*
 * Reverses Encryptor's "r1:r2" output: r1 is decrypted under a key hashed from the shared key to
 * recover the header, the header is hashed into the key for r2, and the checksum on the result is
 * verified and stripped.
 */
package app.crypto.sign.codec;

import app.crypto.codec.TextCipher;
import app.crypto.sign.core.InvalidFormatException;
import app.crypto.sign.digest.KeyedHasher;
import app.crypto.sign.digest.SaltedHasher;
import app.identity.storage.ChecksumUtil;

import org.bouncycastle.util.encoders.Hex;

public class Decryptor {

	private String key = null;

	public Decryptor(String key) {
		this.key = key;
	}

	@lombok.SneakyThrows
	public String decrypt(String data) {
		String[] dd = data.split(":");
		// The input must split into exactly two parts; otherwise InvalidFormatException is thrown
		// unchecked.
		if (dd == null || dd.length != 2) {
			throw sneakyThrow(new InvalidFormatException());
		}
		String r1 = dd[0];
		String r2 = dd[1];

		SaltedHasher h1 = new SaltedHasher();
		String k1 = h1.hash(this.key);
		TextCipher c1 = new TextCipher(Hex.decode(k1));
		String key = c1.decrypt(r1);

		KeyedHasher h2 = new KeyedHasher();
		String k2 = h2.hash(key);
		TextCipher c2 = new TextCipher(Hex.decode(k2));
		String plain = c2.decrypt(r2);

		return ChecksumUtil.verifyAndStrip(plain);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
