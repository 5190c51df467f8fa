package app.session.codec;

public class XorCipher {
	/**
	 * Repeats the key cyclically over the data, and the output has the input's length. An empty
	 * key is rejected.
	 */
	public static byte[] xor(byte[] data, byte[] keyBytes) {
		byte[] key = keyBytes;
		byte buf[] = new byte[data.length];

		if (key.length == 0)
			throw new IllegalArgumentException("empty security key");

		int kIdx = 0;

		for (int i = 0; i < data.length; i++) {
			buf[i] = (byte) (data[i] ^ key[kIdx]);
			kIdx++;

			if (kIdx >= key.length)
				kIdx = 0;
		}

		return buf;
	}
}
