/*
 * Adds createParams, hashing three concatenated strings with TripleInputHasher, keyed by the
 * first.
 */
package app.crypto.sign;

import app.crypto.sign.digest.TripleInputHasher;

public class TripleSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3) {
		TripleInputHasher checksum = new TripleInputHasher();
		return checksum.hash(s1, s2, s3);
	}

}
