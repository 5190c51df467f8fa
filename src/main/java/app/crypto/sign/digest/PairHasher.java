/*
 * Hashes the two strings concatenated, keyed by the first, length 32.
 */
package app.crypto.sign.digest;

public class PairHasher extends HasherBase {

	public String hash(String c1, String c2) {
		setData(new StringBuffer().append(c1).append(c2).toString());
		setOutputLength(32);
		setKey(c1);
		return computeHash();
	}

}
