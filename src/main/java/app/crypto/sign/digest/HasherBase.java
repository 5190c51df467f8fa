/*
 * Subclasses set key, data and output length, then computeHash upper-cases key and data in the
 * English locale and passes all three to RepeatedHasher.deriveRepeatedHash; a key or data left
 * null makes it throw.
 */
package app.crypto.sign.digest;

import app.crypto.RepeatedHasher;

import java.util.Locale;

public abstract class HasherBase {

	private String data = null;
	private String key = null;
	private int outputLength = 0;

	protected String computeHash() {
		return RepeatedHasher.deriveRepeatedHash(getKey().toUpperCase(Locale.ENGLISH), getData().toUpperCase(Locale.ENGLISH), getOutputLength());
	}

	public String getData() {
		return this.data;
	}

	public String getKey() {
		return this.key;
	}

	public int getOutputLength() {
		return this.outputLength;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOutputLength(int length) {
		this.outputLength = length;
	}

}
