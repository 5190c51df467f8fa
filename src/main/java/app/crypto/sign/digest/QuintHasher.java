package app.crypto.sign.digest;

public class QuintHasher extends HasherBase {

	public String hash(String c1, String c2, String c3, String c4, String c5) {
		setData(new StringBuffer().append(c1).append(c2).append(c3).append(c4).append(c5).toString());
		setOutputLength(32);
		setKey(c1);
		return computeHash();
	}

}
