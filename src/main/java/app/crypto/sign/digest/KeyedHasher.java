/*
 * Hashes the input, prefixed by a fixed string, keyed by the input itself, length 32.
 */
package app.crypto.sign.digest;

public class KeyedHasher extends HasherBase {

	public String hash(String os2) {
		setData(new StringBuffer().append("a1b2c3d4e5f67890").append(os2).toString());
		setOutputLength(32);
		setKey(os2);
		return computeHash();
	}

}
