/*
 * Hashes the second and third strings concatenated, keyed by the first, length 32.
 */
package app.crypto.sign.digest;

public class TripleNoPrefixHasher extends HasherBase {

	public String hash(String c1, String c2, String c3) {
		setData(new StringBuffer().append(c2).append(c3).toString());
		setOutputLength(32);
		setKey(c1);
		return computeHash();
	}

}
