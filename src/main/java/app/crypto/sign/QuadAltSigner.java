/*
 * Adds createParams, which hashes four strings with QuadHasher, keyed by the first.
 */
package app.crypto.sign;

import app.crypto.sign.digest.QuadHasher;

public class QuadAltSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3, String s4) {
		QuadHasher checksum = new QuadHasher();
		return checksum.hash(s1, s2, s3, s4);
	}

}
