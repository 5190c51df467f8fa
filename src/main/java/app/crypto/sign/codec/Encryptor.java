/*
 * Produces "r1:r2": r1 encrypts a header of the int argument, a comma and 14 random characters
 * under a key hashed from the shared key, and r2 encrypts the checksummed data under a key hashed
 * from that header, so each call uses a fresh data key.
 */
package app.crypto.sign.codec;

import app.crypto.codec.TextCipher;
import app.crypto.sign.digest.KeyedHasher;
import app.crypto.sign.digest.SaltedHasher;
import app.identity.storage.ChecksumUtil;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;

public class Encryptor {

	private String key = null;

	public Encryptor(String key) {
		this.key = key;
	}

	public String encrypt(int l, String data) throws IOException {
		Charset.defaultCharset();
		SaltedHasher h1 = new SaltedHasher();
		String k1 = h1.hash(this.key);
		String val = l + "," + randomString(14);
		TextCipher c1 = new TextCipher(Hex.decode(k1));
		String r1 = c1.encrypt(val);

		KeyedHasher h2 = new KeyedHasher();
		String k2 = h2.hash(val);
		data = ChecksumUtil.withChecksum(data);

		TextCipher c2 = new TextCipher(Hex.decode(k2));
		String r2 = c2.encrypt(data);

		return r1 + ":" + r2;
	}

	public String randomString(int octets) {
		SecureRandom rand = new SecureRandom();
		// Example: 14 octets draw 28 bytes, whose 40 Base64 characters end in '=='; the first 14
		// left after dropping '+', '/' and '=' are returned.
		byte[] bytes = new byte[octets * 2];
		rand.nextBytes(bytes);
		String encoded = new String(org.bouncycastle.util.encoders.Base64.encode(bytes));
		String noPlus = encoded.replaceAll("[+]", "");
		String noSlash = noPlus.replaceAll("[/]", "");
		String cleaned = noSlash.replaceAll("[=]", "");
		return cleaned.substring(0, octets);
	}

}
