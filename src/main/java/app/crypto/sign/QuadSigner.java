/*
 * Adds createParams, hashing the last three strings with QuadInputHasher, keyed by the first.
 */
package app.crypto.sign;

import app.crypto.sign.digest.QuadInputHasher;

public class QuadSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3, String s4) {
		QuadInputHasher checksum = new QuadInputHasher();
		return checksum.hash(s1, s2, s3, s4);
	}

}
