/*
 * Adds createParams, hashing three concatenated strings with TripleSuffixHasher, keyed by the
 * first.
 */
package app.crypto.sign;

import app.crypto.sign.digest.TripleSuffixHasher;

public class QuintSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3) {
		TripleSuffixHasher checksum = new TripleSuffixHasher();
		return checksum.hash(s1, s2, s3);
	}

}
