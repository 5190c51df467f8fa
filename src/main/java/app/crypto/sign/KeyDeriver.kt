package app.crypto.sign

import app.crypto.sign.digest.QuintMixHasher

class KeyDeriver : CipherFacade() {
	/**
	 * Uses a new QuintMixHasher per call.
	 */
	fun createParams(s1: String, s2: String, s3: String, s4: String, s5: String): String = QuintMixHasher().hash(s1, s2, s3, s4, s5)
}
