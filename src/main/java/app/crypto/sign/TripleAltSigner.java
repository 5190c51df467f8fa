/*
 * Adds createParams, hashing four concatenated strings with QuadSaltHasher, keyed by the first.
 */
package app.crypto.sign;

import app.crypto.sign.digest.QuadSaltHasher;

public class TripleAltSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3, String s4) {
		QuadSaltHasher checksum = new QuadSaltHasher();
		return checksum.hash(s1, s2, s3, s4);
	}

}
