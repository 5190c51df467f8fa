/*
 * Gives the same hash as KeyedHasher: the fixed salt field prefixes the input, which is also the
 * key, length 32.
 */
package app.crypto.sign.digest;

public class SaltedHasher extends HasherBase {

	private String salt = "a1b2c3d4e5f67890";
	public String hash(String os1) {
		setData(new StringBuffer().append(this.salt).append(os1).toString());
		setOutputLength(32);
		setKey(os1);
		return computeHash();
	}

}
