/*
 * Adds createParams, hashing one string that SingleInputHasher uses as both key and data.
 */
package app.crypto.sign;

import app.crypto.sign.digest.SingleInputHasher;

public class SingleSigner extends CipherFacade {

	public String createParams(String s1) {
		SingleInputHasher checksum = new SingleInputHasher();
		return checksum.hash(s1);
	}

}
