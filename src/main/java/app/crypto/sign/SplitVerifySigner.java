/*
 * Adds a checksum around the inherited encryption: encrypt appends it first, and decrypt tries
 * each leading colon segment together with the last one, returning the first text that both
 * decrypts and verifies.
 */
package app.crypto.sign;

import app.crypto.sign.digest.TripleNoPrefixHasher;

import java.io.IOException;

public class SplitVerifySigner extends CipherFacade {

	@Override
	public String decrypt(String k, String data) {
		try {
			// each leading segment is tried together with the last segment
			String[] dd = data.split(":");
			// With no colon there is no leading segment, so the loop is skipped and the call
			// throws.
			String part2 = dd[dd.length - 1];
			for (int i = 0; i < dd.length - 1; i++) {
				try {
					data = dd[i] + ":" + part2;
					String decrypted = super.decrypt(k, data);
					StringBuffer out = new StringBuffer();
					StringBuffer checksum = new StringBuffer();
					// Any failure here or in decryption falls through to the next leading segment.
					app.crypto.codec.ChecksumCodecKt.verifyChecksum(decrypted, out, checksum);
					return out.toString();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		throw sneakyThrow(new Exception("Invalid data."));
	}

	@Override
	public String encrypt(String k, String data, int l) throws IOException {
		data = app.crypto.codec.ChecksumCodecKt.appendChecksum(data);
		return super.encrypt(k, data, l);
	}

	public String createParams(String s1, String s2, String s3) {
		TripleNoPrefixHasher checksum = new TripleNoPrefixHasher();
		return checksum.hash(s1, s2, s3);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
