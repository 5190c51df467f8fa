/*
 * Hashes one string used as both key and data, length 32.
 */
package app.crypto.sign.digest;

public class SingleInputHasher extends HasherBase {

	public String hash(String c1) {
		setData(c1);
		setOutputLength(32);
		setKey(c1);
		return computeHash();
	}

}
