/*
 * Adds createParams, which passes four strings to KeyComputer.computeKey and returns its result.
 */
package app.crypto.sign;

import app.crypto.sign.digest.KeyComputer;

public class QuintMixSigner extends CipherFacade {

	public String createParams(String s1, String s2, String s3, String s4) {
		KeyComputer checksum = new KeyComputer();
		return checksum.computeKey(s1, s2, s3, s4);
	}

}
