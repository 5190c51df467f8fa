/*
 * Encrypts strings with AES one 16-byte block at a time, each block independent, and carries the
 * ciphertext as unwrapped Base64. encrypt pads with '*' and decrypt strips trailing '*', so
 * plaintext that ends in '*' loses those characters on the round trip.
 */
package app.crypto.cipher;

import android.util.Base64;

import java.util.Arrays;

public class BlockCipher implements TextCipher {
	private byte[] key = null;

	public BlockCipher(byte[] key) {
		this.key = key;
	}

	/**
	 * A fresh AES engine is built for each block; in and out need 16 bytes from index 0, and the
	 * key must be 16, 24 or 32 bytes long.
	 */
	private void crypt(byte[] in, byte[] out, boolean encrypt) {
		org.bouncycastle.crypto.params.KeyParameter params = new org.bouncycastle.crypto.params.KeyParameter(this.key);
		org.bouncycastle.crypto.BlockCipher cipher = new org.bouncycastle.crypto.engines.AESEngine();
		try {
			cipher.init(encrypt, params);
		}catch (IllegalArgumentException o){
			o.printStackTrace();
		}
		cipher.processBlock(in, 0, out, 0);
		cipher.reset();
	}

	@Override
	public String encrypt(String s) {
		byte[] o;
		if (s.getBytes().length == 16) {
			o = new byte[16];
			this.crypt(s.getBytes(), o, true);
		} else {
			// pad with '*' up to a whole number of 16-byte blocks
			while (s.getBytes().length % 16 != 0) {
				s = s + "*";
			}
			byte[] sb = s.getBytes();
			int blocks = sb.length / 16;
			o = new byte[blocks * 16];
			byte[] eo = new byte[16];
			int oi = 0;
			// Example: a 20-byte text is padded to 32, so two blocks are encrypted from offsets 0
			// and 16 and appended in that order.
			for (int b = 0; b < blocks; b ++) {
				int si = b * 16;
				this.crypt(Arrays.copyOfRange(sb, si, si + 16), eo, true);
				for (int j = 0; j < 16; j++) {
					o[oi] = eo[j];
					oi++;
				}
			}
		}
		return encode(o);
	}

	@Override
	public String decrypt(String s) {
		byte[] text = decode(s);
		byte[] eo;
		int size = text.length;
		byte[] o;
		// A decoded length that is not a whole number of blocks gives null.
		if (size % 16 != 0) {
			return null;
		}
		eo = new byte[16];
		byte[] eot = new byte[16];

		if (size == 16) {
			o = new byte[16];
			this.crypt(text, o, false);
		} else {
			int blocks = text.length / 16;
			o = new byte[blocks * 16];
			for (int b = 0; b < blocks; b++) {
				int s1 = b * 16;
				for (int k = 0; k < 16; k++) {
					eo[k] = text[s1 + k];
				}
				this.crypt(eo, eot, false);
				for (int l = 0; l < 16; l++) {
					o[s1 + l] = eot[l];
				}
			}
		}
		return new String(o).replaceAll("\\*+$", "");
	}

	public byte[] decode(String x) {
		return Base64.decode(x, Base64.NO_WRAP);
	}


	public String encode(byte[] x) {
		return Base64.encodeToString(x, Base64.NO_WRAP);
	}
}
