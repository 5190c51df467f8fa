/*
 * Adds createParams, which passes five strings to QuintHasher and returns its hash.
 */
package app.crypto.sign;

import app.crypto.sign.digest.QuintHasher;

public class QuadMixSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3, String s4, String s5) {
		QuintHasher checksum = new QuintHasher();
		return checksum.hash(s1, s2, s3, s4, s5);
	}

}
